// Stand-in for the Doodle library (cn.hzw.doodle, not served): the board's callbacks.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {
    /** The image with its items drawn over it; run callback when done with it. */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /** The board has its size: unit size and scales can be read. */
    void onReady(IDoodle doodle);
}
