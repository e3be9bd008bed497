/*
 * Decodes an image file twice: first only its bounds, then the pixels at a power-of-two sample
 * size chosen so the longer side stays within twice the screen's longer side.
 */
package io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads an image file as a Bitmap, halved as often as needed to stay within twice the screen's
 * long side; null when the file is missing or not an image.
 */
public class BitmapLoader {

    public static Bitmap load(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080x1920 screen gives a limit of 3840.
        int limit = 2 * Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // With that limit an 8000-pixel-wide image tries 8000, then 4000, then 2000, stopping at
        // sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > limit) {
            sample *= 2;
        }
        // The same options object is reused, so the bounds flag must be cleared or the second pass
        // would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
