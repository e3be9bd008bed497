/*
 * Sends a local file to a chooser of receiving apps: contentUri turns the path into a provider
 * URI, mimeType guesses the type, and shareFile grants read access on the intent.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.kk.common.AppUtils;

import java.io.File;

/** Shares a local file with another app through the app's file provider. */
public class FileOpener {

    public static void shareFile(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(activity, path));
        intent.setType(mimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the system's default heading, and the chooser appears every time,
        // even when a default app exists.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    private static Uri contentUri(Activity activity, String path) {
        // The authority is the package name plus ".fileprovider" and must match a declared
        // provider whose paths cover the file, or getUriForFile throws.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(AppUtils.getFileExtension(path));
        return type == null ? "*/*" : type;
    }
}
