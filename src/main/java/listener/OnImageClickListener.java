/*
 * Receives the host activity, the tapped view, its position and the image URL.
 */
package listener;

import android.app.Activity;
import android.widget.ImageView;

/** A tap on an image of the image browser. */
public interface OnImageClickListener {
    void onClick(Activity activity, ImageView imageView, int position, String url);
}
