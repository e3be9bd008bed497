/*
 * Chooses which copy of the H5 web bundle to load, the one packaged in assets or a downloaded one
 * under AppEnvironment.webDir, and updates that copy from the server. checkWebVersion stores the
 * listener and calls readVersions to compare the two version.json files. It then asks ApiManager
 * whether that version needs an update and either downloads and unzips a new package or reports
 * the page path through listener.onWebReady. The listener is one static field shared by all
 * callbacks, so a second checkWebVersion replaces the first caller's listener, and clearListener
 * stops pending callbacks from reaching it.
 */
package app.webtools;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.util2.AppEnvironment;
import app.util2.AppUtils;
import app.util2.BaseApp2;
import app.util2.Logger;
import download.FileDownloader;

import com.kk.opencommon.bean.VersionBack;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;
import com.kk.opencommon.http.ServerConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * H5版本管理
 */
@NBSInstrumented
public class WebVersionManager {
    /**
     * String flags placed in the second slot of the array readVersions returns.
     */
    public static final String FLAG_TRUE = "1";
    public static final String FLAG_FALSE = "0";
    private static final String TAG = "WebVersionManager";
    /**
     * Query strings that getWebPath appends to the page path according to the server mode.
     */
    private static final String DEV_QUERY = "?mode=development&client=android";
    private static final String QA_QUERY = "?mode=qa&client=android";

    /**
     * These paths are built by plain concatenation, so webDir must end with a separator.
     */
    private static String versionFilePath = AppEnvironment.webDir + "version.json";
    private static final String ASSET_WEB_PATH = "file:///android_asset/public/mobile.html";
    private static final String sdcardWebPath = "file://" + AppEnvironment.webDir + "mobile.html";
    private static WebVersionListener listener;

    /**
     * @return [0]: 当前web版本, [1]: 是否加载sd卡里的web
     */
    public static String[] readVersions() {
        // Reads "curver" from the asset and downloaded version.json files and returns the version
        // to use plus a flag saying whether the downloaded copy applies. A read or parse error is
        // logged and the values gathered so far are returned; for example, a failed asset read
        // yields an empty version and "0".
        BufferedReader assetsReader = null;
        BufferedReader sdReader = null;
        String assetsVersion = "";
        String sdVersion = "";
        String curWebVer = "";
        boolean isSdcardVer = false;
        try {
            InputStream is = BaseApp2.getApplication().getAssets().open("public/version.json");
            assetsReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = assetsReader.readLine()) != null) {
                sb.append(line);
            }
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(sb.toString());
            assetsVersion = jsonObject.optString("curver");
            Logger.logInfo(TAG, "asset version => " + assetsVersion);
            // The asset version is the default, and it is replaced only when the downloaded
            // version compares strictly greater.
            curWebVer = assetsVersion;

            File file = new File(versionFilePath);
            if (file.exists()) {
                FileReader reader = new FileReader(file);
                sdReader = new BufferedReader(reader);
                StringBuilder sb2 = new StringBuilder();
                String sdLine;
                while ((sdLine = sdReader.readLine()) != null) {
                    sb2.append(sdLine);
                }
                JSONObject jsonObject2 = NBSJSONObjectInstrumentation.init(sb2.toString());
                sdVersion = jsonObject2.optString("curver");
                Logger.logInfo(TAG, "sd卡 version => " + sdVersion);

                // Identical strings skip the comparison and keep the asset copy. Otherwise
                // dot-separated parts are compared as integers, padding the shorter list with 0:
                // "1.2" against "1.10" gives 2 < 10 and selects the downloaded copy, while "1.2"
                // against "1.2.0" ties and keeps the asset copy. A non-numeric part throws and
                // leaves the asset choice.
                if (!TextUtils.isEmpty(assetsVersion) && !TextUtils.isEmpty(sdVersion) && !assetsVersion.equals(sdVersion)) {
                    String[] versions1 = assetsVersion.split("\\.");
                    String[] versions2 = sdVersion.split("\\.");
                    try {
                        for (int i = 0; i < Math.max(versions1.length, versions2.length); i++) {
                            int a = i < versions1.length ? Integer.parseInt(versions1[i]) : 0;
                            int b = i < versions2.length ? Integer.parseInt(versions2[i]) : 0;
                            if (a == b) {
                                continue;
                            } else if (b > a) {
                                curWebVer = sdVersion;
                                isSdcardVer = true;
                                break;
                            } else {
                                isSdcardVer = false;
                                // A downloaded version older than the asset one is removed by
                                // deleting all of webDir, so the asset copy is used from then on.
                                AppUtils.deleteFile(AppEnvironment.webDir);
                                Logger.logInfo(TAG, "删除sdcard旧web");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.logInfo(TAG, "最终 version => " + curWebVer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWarn(TAG, "getVersion Failed !!");
        } finally {
            // Closing each BufferedReader also closes the stream or FileReader it wraps.
            if (assetsReader != null) {
                try {
                    assetsReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (sdReader != null) {
                try {
                    sdReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new String[]{curWebVer, isSdcardVer ? FLAG_TRUE : FLAG_FALSE};
    }

    public static void checkWebVersion(WebVersionListener listener) {
        // The listener is stored before anything else so that every later path, including
        // asynchronous ones, reports to it.
        WebVersionManager.listener = listener;
        String[] versions = readVersions();
        String curVersion = versions[0];
        // isLoadSdcard is captured by the callbacks below, so a failed check or download still
        // opens the copy chosen here.
        boolean isLoadSdcard = FLAG_TRUE.equals(versions[1]);
        Logger.logInfo(TAG, "checkWebVersion => " + curVersion);
        // Without a readable asset version the server check is skipped and the chosen page opens
        // at once.
        if (TextUtils.isEmpty(curVersion)) {
            openWebPage(isLoadSdcard);
        } else {
            ApiManager.getInstance().checkVersion(curVersion, new HttpCallback<VersionBack>() {

                @Override
                public void onSuccess(VersionBack data) {
                    if (data != null && data.web != null) {
                        // Only a response that needs an update and has a non-empty url starts a
                        // download; any other response opens the current page.
                        if (data.web.needUpdate() && !TextUtils.isEmpty(data.web.url)) {
                            downloadWebPackage(data.web.url, isLoadSdcard);
                        } else {
                            openWebPage(isLoadSdcard);
                        }
                    } else {
                        openWebPage(isLoadSdcard);
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    Logger.logWarn(TAG, "checkWebVersion fail => " + msg);
                    openWebPage(isLoadSdcard);
                }
            });
        }
    }

    /**
     * Downloads the package into webDir and passes progress to listener.onProgress. On failure it
     * falls back to the page chosen before the check.
     */
    private static void downloadWebPackage(String url, boolean isLoadSdcard) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Logger.logInfo(TAG, "download web => " + url);
        FileDownloader.getInstance().download(url, AppEnvironment.webDir, null, new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                Logger.logInfo(TAG, "progress => " + progress);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onDownloaded(File file) {
                Logger.logInfo(TAG, "下载成功=>" + file.getPath());
                if (file != null && file.exists()) {
                    // The archive is unpacked into its own parent directory and then deleted.
                    ZipUtils.unzip(file.getPath(), file.getParent());
                    file.delete();
                }
                Logger.logInfo(TAG, "进新的web 包");
                if (listener != null) {
                    // After a download the downloaded copy is requested even if readVersions
                    // preferred the asset one; getWebPath still falls back to the asset page if no
                    // mobile.html was unpacked.
                    listener.onWebReady(getWebPath(true));
                } else {
                    Logger.logWarn(TAG, "sListener 已释放");
                }
            }

            @Override
            public void onFailure() {
                Logger.logWarn(TAG, "onDownloadFailed");
                openWebPage(isLoadSdcard);
            }
        });
    }

    private static void openWebPage(boolean isLoadSdcard) {
        Logger.logInfo(TAG, "enter room isFromSdcard => " + isLoadSdcard);
        // With no listener, for example after clearListener, the result is dropped.
        if (listener != null) {
            listener.onWebReady(getWebPath(isLoadSdcard));
        }
    }

    /**
     * Builds the path for onWebReady: the downloaded mobile.html only when it is requested and
     * exists, otherwise the asset page, followed by exactly one query string. For example, a QA
     * build on the asset copy gets the asset page plus "?mode=qa&client=android".
     */
    private static String getWebPath(boolean isLoadSdcard) {
        String webPath = ASSET_WEB_PATH + "";
        Logger.logInfo(TAG, "getWebPath isLoadSdcard => " + isLoadSdcard);
        if (isLoadSdcard) {
            File file = new File(AppEnvironment.webDir + "mobile.html");
            if (file.exists()) {
                webPath = sdcardWebPath + "";
                Logger.logInfo(TAG, "加载sd 里的web");
            } else {
                Logger.logInfo(TAG, "加载asset 里的web");
            }
        } else {
            Logger.logInfo(TAG, "加载asset 里的web");
        }

        if (ServerConfig.isDevelopment()) {
            webPath += DEV_QUERY;
        } else if (ServerConfig.isQa() || ServerConfig.isExternal()) {
            webPath += QA_QUERY;
        } else {
            webPath += "?client=android";
        }
        return webPath;
    }

    public static void clearListener() {
        listener = null;
    }

    /**
     * Callbacks for checkWebVersion; onWebReady gets a file URL that already carries a query
     * string, and onProgress gets the downloader's value unchanged.
     */
    public interface WebVersionListener {
        void onWebReady(@NonNull String path);

        void onError(String code, String msg);

        void onProgress(int percent);
    }
}
