/*
 * Provides the chat's emoji set as a fixed block of code points. Each one is rendered by drawing
 * the character onto a square bitmap of 20 dp. The picker asks for them by index, and parseEmoji
 * puts ImageSpans over the matching code points in a message text; applyEmoji resizes the spans a
 * text already has.
 */
package com.kk.ronglib.rongyun;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * The chat's emoji: the smileys U+1F600 to U+1F637, each drawn as a picture in the text.
 */
public class EmojiUtils {
    private static final int FIRST = 0x1F600;
    /**
     * Covers U+1F600 to U+1F637 inclusive, which is 56 code points.
     */
    private static final int COUNT = 56;
    private static final int SIZE_DP = 20;

    public static int getEmojiCount() {
        return COUNT;
    }

    /**
     * Index 0 gives 0x1F600 and index 55 gives 0x1F637. The index is not checked against COUNT.
     */
    public static int getEmojiCodePoint(int index) {
        return FIRST + index;
    }

    public static Drawable getEmojiDrawable(Context context, int index) {
        return draw(context.getResources(), getEmojiCodePoint(index));
    }

    private static Drawable draw(Resources res, int codePoint) {
        // At a density of 3.0 this gives a 60 px square, with text drawn at 48 px.
        int size = (int) (SIZE_DP * res.getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centred horizontally, with the baseline at 80% of the height so the glyph sits inside
        // the square.
        new Canvas(bitmap).drawText(new String(Character.toChars(codePoint)), size / 2f, size * 0.8f, paint);
        // Bounds are set here because an ImageSpan sizes itself from its drawable's bounds.
        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * Marks each emoji of the text with a picture span.
     */
    public static SpannableStringBuilder parseEmoji(SpannableStringBuilder text) {
        // The system resources are used because no Context is passed in; the density they report
        // sets the picture size.
        Resources res = Resources.getSystem();
        // Walks by code point, not by char. These emoji are outside the BMP, so each one is two
        // chars and i moves on by 2.
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            // Only code points in the block get a span; other emoji and text are left as they are.
            if (codePoint >= FIRST && codePoint < FIRST + COUNT) {
                text.setSpan(new ImageSpan(draw(res, codePoint)), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
        return text;
    }

    /**
     * Sizes the emoji pictures of a parsed text to the chat's line.
     */
    public static void applyEmoji(SpannableStringBuilder text) {
        // Sets every ImageSpan in the text to the same 20 dp square, including spans that
        // parseEmoji did not make.
        int size = (int) (SIZE_DP * Resources.getSystem().getDisplayMetrics().density);
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            span.getDrawable().setBounds(0, 0, size, size);
        }
    }
}
