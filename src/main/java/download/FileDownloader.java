/*
 * Process-wide singleton that downloads one URL per call on a new thread with a shared OkHttp
 * client. Every callback goes through a main-looper Handler, so onStart, onProgress, onDownloaded
 * and onFailure all run on the main thread in the order they were posted. The target name comes
 * from the caller or from the URL.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.util2.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a directory on a background thread; the callback runs on the main thread.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final FileDownloader instance = new FileDownloader();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * The one channel back to the UI thread; posts run in FIFO order, which keeps callbacks in
     * sequence.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FileDownloader getInstance() {
        return instance;
    }

    public void download(String url, String dir, DownloadCallback callback) {
        download(url, dir, null, callback);
    }

    /**
     * fileName null: the last segment of the URL's path.
     */
    public void download(String url, String dir, String fileName, DownloadCallback callback) {
        String name = !TextUtils.isEmpty(fileName) ? fileName : url.replaceAll("[?#].*", "").replaceAll(".*/", "");
        File file = new File(dir, name);
        // Posted before the thread starts, so it is queued ahead of any progress or result.
        main.post(callback::onStart);
        new Thread(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body is turned into an exception so the catch
                // below reports it through onFailure.
                if (!response.isSuccessful() || body == null) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                file.getParentFile().mkdirs();
                // contentLength is -1 when the server sends no length; then no progress is posted
                // at all.
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // Reads until read returns -1 (end of stream).
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Long arithmetic avoids overflow on large files: 4096 of 8192 bytes
                            // gives 409600 / 8192 = 50.
                            int percent = (int) (done * 100 / total);
                            main.post(() -> callback.onProgress(percent));
                        }
                    }
                }
                // Posted only after both streams have closed, so the file is complete when the
                // callback sees it.
                main.post(() -> callback.onDownloaded(file));
            } catch (Exception e) {
                // Any failure, HTTP status, network or disk, ends here and reports onFailure
                // without details.
                Logger.logWarn(TAG, "download " + url + " failed: " + e);
                main.post(callback::onFailure);
            }
        }, TAG).start();
    }

    public interface DownloadCallback {
        default void onStart() {
        }

        void onProgress(int progress);

        void onDownloaded(File file);

        default void onFailure() {
        }
    }
}
