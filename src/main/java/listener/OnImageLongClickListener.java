/*
 * Same arguments as the tap callback, delivered for a long press.
 */
package listener;

import android.app.Activity;
import android.widget.ImageView;

/** A long press on an image of the image browser. */
public interface OnImageLongClickListener {
    void onLongClick(Activity activity, ImageView imageView, int position, String url);
}
