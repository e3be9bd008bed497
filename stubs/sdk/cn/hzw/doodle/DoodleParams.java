// Stand-in for the Doodle library (cn.hzw.doodle, not served): the settings a board is opened with.
package cn.hzw.doodle;

import android.graphics.Color;

public class DoodleParams {
    public String mImagePath;
    /** A file, or a directory when mSavePathIsDir. */
    public String mSavePath;
    public boolean mSavePathIsDir;
    public boolean mIsDrawableOutside;
    /** Magnifier scale while drawing; 0 or less shows none. */
    public float mZoomerScale;
    /** Pen size in pixels, used when mPaintUnitSize is not positive. */
    public float mPaintPixelSize = -1;
    /** Pen size in units of IDoodle.getUnitSize(). */
    public float mPaintUnitSize;
    public float mMinScale = 1f;
    public float mMaxScale = 5f;
    public int mPaintColor = Color.RED;
    public boolean mSupportScaleItem = true;
    public boolean mOptimizeDrawing = true;
}
