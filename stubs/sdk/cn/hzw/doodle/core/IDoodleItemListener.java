// Stand-in for the Doodle library (cn.hzw.doodle, not served): told when an item's property changes.
package cn.hzw.doodle.core;

public interface IDoodleItemListener {
    /** property: 1 size, 2 colour, 3 location. */
    void onPropertyChanged(int property);
}
