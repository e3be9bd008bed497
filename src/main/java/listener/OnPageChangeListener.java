/*
 * Delivers only the index of the newly selected image.
 */
package listener;

/** The image browser moved to another image. */
public interface OnPageChangeListener {
    void onPageSelected(int position);
}
