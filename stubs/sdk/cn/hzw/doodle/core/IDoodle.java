// Stand-in for the Doodle library (cn.hzw.doodle, not served): the drawing board interface.
package cn.hzw.doodle.core;

import java.util.List;

public interface IDoodle {
    float getUnitSize();

    void setSize(float size);

    float getSize();

    void setColor(IDoodleColor color);

    IDoodleColor getColor();

    void setPen(IDoodlePen pen);

    IDoodlePen getPen();

    void setShape(IDoodleShape shape);

    void setZoomerScale(float scale);

    void setIsDrawableOutside(boolean drawableOutside);

    boolean isDrawableOutside();

    void setDoodleMinScale(float minScale);

    void setDoodleMaxScale(float maxScale);

    void addItem(IDoodleItem item);

    void removeItem(IDoodleItem item);

    List<IDoodleItem> getAllItem();

    /** Removes the newest item; false when there is none. */
    boolean undo();

    void clear();

    void refresh();

    /** Draws the items over the image and hands the result to the listener's onSaved. */
    void save();
}
