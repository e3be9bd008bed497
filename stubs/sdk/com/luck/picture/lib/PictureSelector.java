/*
 * Stand-in for PictureSelector, which no reachable registry serves for the support library: a
 * small replacement of the parts the app calls. It opens the system picker or camera by intent and
 * turns the result into LocalMedia: each picked image is copied into the cache and, when crop is
 * on, cut to the asked aspect ratio around its centre.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * The mimeType argument is ignored here, while PictureSelector limits the gallery to the media
     * type it names.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    /**
     * The mimeType argument is ignored here, while PictureSelector uses it to choose a photo or
     * video capture.
     */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /** The images of a picker or camera result, as the last forResult asked for them. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        // PictureSelector reads the selection stored in the result intent; this stub rebuilds it
        // from the intent's URIs or camera bitmap, using the last forResult settings.
        PictureSelectionModel config = PictureSelectionModel.last;
        if (data == null || config == null) {
            return result;
        }
        Context context = config.activity.getApplicationContext();
        try {
            List<Uri> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                File file = newFile(context, "pick");
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                result.add(media(context, config, file, null));
            }
            Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
            if (uris.isEmpty() && photo instanceof Bitmap) {
                File file = newFile(context, "camera");
                save((Bitmap) photo, file);
                result.add(media(context, config, file, (Bitmap) photo));
            }
        } catch (IOException e) {
            result.clear();
        }
        return result;
    }

    private static LocalMedia media(Context context, PictureSelectionModel config, File file, Bitmap bitmap)
            throws IOException {
        LocalMedia media = new LocalMedia(file.getPath());
        // The crop is cut here with no screen shown, while PictureSelector opens a crop page for
        // the user.
        if (config.enableCrop) {
            Bitmap full = bitmap != null ? bitmap : BitmapFactory.decodeFile(file.getPath());
            if (full == null) {
                throw new IOException("not an image: " + file);
            }
            int w = full.getWidth();
            int h = full.getHeight();
            // The largest centred rectangle with the asked aspect ratio.
            if ((long) w * config.aspectY > (long) h * config.aspectX) {
                w = h * config.aspectX / config.aspectY;
            } else {
                h = w * config.aspectY / config.aspectX;
            }
            File cut = newFile(context, "crop");
            save(Bitmap.createBitmap(full, (full.getWidth() - w) / 2, (full.getHeight() - h) / 2,
                    Math.max(1, w), Math.max(1, h)), cut);
            media.setCutPath(cut.getPath());
        }
        return media;
    }

    private static File newFile(Context context, String prefix) {
        return new File(PictureFileUtils.getCacheDir(context), prefix + "_" + System.nanoTime() + ".jpg");
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
