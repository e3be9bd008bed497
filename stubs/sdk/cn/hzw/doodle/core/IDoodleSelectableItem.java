// Stand-in for the Doodle library (cn.hzw.doodle, not served): an item that can be selected and moved.
package cn.hzw.doodle.core;

import android.graphics.PointF;
import android.graphics.Rect;

public interface IDoodleSelectableItem extends IDoodleItem {
    /** The top left corner, in the image's coordinates. */
    PointF getLocation();

    /** The size, from (0, 0), in the image's coordinates. */
    Rect getBounds();

    void setSize(float size);

    void setColor(IDoodleColor color);

    void addItemListener(IDoodleItemListener listener);

    void removeItemListener(IDoodleItemListener listener);
}
