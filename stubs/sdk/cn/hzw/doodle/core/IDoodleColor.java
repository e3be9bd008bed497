// Stand-in for the Doodle library (cn.hzw.doodle, not served): the colour an item is drawn in.
package cn.hzw.doodle.core;

import android.graphics.Paint;

public interface IDoodleColor {
    void config(Paint paint);

    IDoodleColor copy();
}
