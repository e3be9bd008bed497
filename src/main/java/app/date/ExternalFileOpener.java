/*
 * Builds a view intent for a local path, using a content URI from the app's file provider and a
 * MIME type guessed from the extension, then grants read access and starts it.
 */
package app.date;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.kk.common.AppUtils;

import java.io.File;

/** Opens a local file in another app that can show its type. */
public class ExternalFileOpener {

    public static void openFile(Activity activity, String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(AppUtils.getFileExtension(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)),
                type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the case where no app can open the file is caught, and it is shown as a toast
            // with the exception's message.
            AppUtils.showToast(e.getMessage());
        }
    }
}
