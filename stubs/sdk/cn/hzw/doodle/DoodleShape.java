// Stand-in for the Doodle library (cn.hzw.doodle, not served): the shapes (only free hand is used).
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodleShape;

public enum DoodleShape implements IDoodleShape {
    HAND_WRITE
}
