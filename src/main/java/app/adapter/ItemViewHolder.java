/*
 * A RecyclerView holder that caches child views by id and offers chained setters for common widget
 * properties. Every setter looks its target up through findView, applies one change and returns
 * the holder, so calls can be chained inside a bind method. The cache lives as long as the holder,
 * so an id that resolves to a view is searched in the row's tree only once.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache from view id to child view, filled lazily by findView.
     */
    private SparseArray<View> views;

    private Context context;


    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArray<>();
    }


    /**
     * Returns the cached child, or searches itemView and caches the result. A missing id stores
     * null, so it is searched again on the next call. The cast is unchecked, so asking for the
     * wrong widget type fails with ClassCastException where the caller assigns the result.
     */
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }


    public View getView(){
        return itemView;
    }

    public ItemViewHolder setText(int id, String text) {
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }

    public ItemViewHolder setImageResource(int id, int resId) {
        ImageView imageView = findView(id);
        imageView.setImageResource(resId);
        return this;
    }

    public ItemViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ImageView imageView = findView(id);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public ItemViewHolder setImageDrawable(int id, Drawable drawable) {
        ImageView imageView = findView(id);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public ItemViewHolder setBackgroundColor(int id, int color) {
        View view = findView(id);
        view.setBackgroundColor(color);
        return this;
    }

    public ItemViewHolder setBackgroundResource(int id, int resource) {
        View view = findView(id);
        view.setBackgroundResource(resource);
        return this;
    }

    public ItemViewHolder setTextColor(int id, int color) {
        TextView textView = findView(id);
        textView.setTextColor(color);
        return this;
    }

    public ItemViewHolder setVisible(int id, boolean visible) {
        View view = findView(id);
        // false uses GONE, which removes the view from layout; setInvisible hides it but keeps its
        // space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setInvisible(int id) {
        View view = findView(id);
        view.setVisibility(View.INVISIBLE);
        return this;
    }

    public ItemViewHolder linkify(int id) {
        TextView textView = findView(id);
        // Turns web addresses, e-mail addresses, phone numbers and map addresses in the current
        // text into links. Call it after setText, because a later setText replaces the linked
        // text.
        Linkify.addLinks(textView, Linkify.ALL);
        return this;
    }

    /**
     * Applies the typeface to each listed TextView and adds subpixel text positioning to its
     * existing paint flags without clearing the others.
     */
    public ItemViewHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView textView = findView(viewId);
            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    /**
     * Will set the progress of a ProgressBar.
     */
    public ItemViewHolder setProgress(int id, int progress) {
        ProgressBar progView = findView(id);
        progView.setProgress(progress);
        return this;
    }

    /**
     * Will set the progress of a ProgressBar.
     */
    public ItemViewHolder setProgress(int id, int progress, int max) {
        // max is set before progress because ProgressBar clamps progress to the current max. With
        // an old max of 100, setting 150 first would store 100 before max became 200.
        ProgressBar progView = findView(id);
        progView.setMax(max);
        progView.setProgress(progress);
        return this;
    }

    /**
     * Will set the range of a ProgressBar.
     */
    public ItemViewHolder setMax(int id, int max) {
        ProgressBar progView = findView(id);
        progView.setMax(max);
        return this;
    }

    public ItemViewHolder setRating(int id, float rating) {
        RatingBar ratingBar = findView(id);
        ratingBar.setRating(rating);
        return this;
    }

    public ItemViewHolder setRating(int id, float rating, int max) {
        RatingBar ratingBar = findView(id);
        // max is set before the rating, as in setProgress, so the rating is not limited by the old
        // max.
        ratingBar.setMax(max);
        ratingBar.setRating(rating);
        return this;
    }

    public ItemViewHolder setTag(int id, Object tag) {
        View view = findView(id);
        view.setTag(tag);
        return this;
    }

    /**
     * key must be a resource id; View.setTag with a key rejects other keys with an exception.
     */
    public ItemViewHolder setTag(int id, int key, Object tag) {
        View view = findView(id);
        view.setTag(key, tag);
        return this;
    }

    public ItemViewHolder setChecked(int id, boolean checked) {
        // The view must implement Checkable, for example a CheckBox or Switch.
        Checkable view = findView(id);
        view.setChecked(checked);
        return this;
    }

    public ItemViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        View view = findView(id);
        view.setOnClickListener(listener);
        return this;
    }


    public ItemViewHolder setOnTouchListener(int id, View.OnTouchListener listener) {
        View view = findView(id);
        view.setOnTouchListener(listener);
        return this;
    }


    public ItemViewHolder setOnLongClickListener(int id, View.OnLongClickListener listener) {
        View view = findView(id);
        view.setOnLongClickListener(listener);
        return this;
    }



}
