// Stand-in for the Doodle library (cn.hzw.doodle, not served): the shape a pen draws.
package cn.hzw.doodle.core;

public interface IDoodleShape {
}
