// Stand-in for the Doodle library (cn.hzw.doodle, not served): one thing drawn on the board.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {
    IDoodlePen getPen();

    /** Draws in the image's own coordinates. */
    void draw(Canvas canvas);
}
