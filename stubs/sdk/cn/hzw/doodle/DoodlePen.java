// Stand-in for the Doodle library (cn.hzw.doodle, not served): the pens.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodlePen;

public enum DoodlePen implements IDoodlePen {
    BRUSH, TEXT, MOSAIC, COPY, ERASER, BITMAP
}
