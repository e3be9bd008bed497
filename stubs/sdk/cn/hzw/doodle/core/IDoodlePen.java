// Stand-in for the Doodle library (cn.hzw.doodle, not served): the kind of tool an item was made with.
package cn.hzw.doodle.core;

public interface IDoodlePen {
}
