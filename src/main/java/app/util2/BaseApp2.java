/*
 * Keeps the static Application and AppProvider for this library and starts Bugly crash reporting.
 * init stores both, fills AppEnvironment, then starts Bugly. If the Application is still unset,
 * getApplication pulls it from the provider. A last-crash flag persisted in UserSession is cleared
 * at each Bugly start and set again by the crash callback, so the next launch can see that the
 * previous run crashed.
 */
package app.util2;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import app.callback.Callback2;

public class BaseApp2 {

    private static Application application;
    private static AppProvider provider;
    private static String buglyAppId = "YOUR_BUGLY_APP_ID";

    /**
     * Order matters: application must be set before AppEnvironment.init, which calls
     * getApplication, and initBugly needs both the application and AppEnvironment.buglyLogcat.
     */
    public static void init(Application application, AppProvider provider) {
        BaseApp2.application = application;
        BaseApp2.provider = provider;
        AppEnvironment.init();
        Logger.logInfo("KCBaseApp", "showRtcLog=" + AppEnvironment.showRtcLog + ", buglyLogcat=" +
                AppEnvironment.buglyLogcat + ", isPublish=" + AppEnvironment.isPublish);
        initBugly();
    }

    /**
     * While unattached, asks the stored provider for the Application; with no provider this
     * returns null.
     */
    public static Application getApplication() {
        if(!isAttached()) {
            BaseApp2.withProvider(p -> attachProvider(p));
        }
        return application;
    }

    /**
     * Forwards the crash flag persisted by the previous run to the provider before adopting its
     * Application.
     */
    private static void attachProvider(AppProvider provider) {
        provider.setCrashFlag(UserSession.getInstance().isLastCrash());
        BaseApp2.application = provider.getApplication();
    }

    public static void setApplication(Application application) {
        BaseApp2.application = application;
    }

    public static void withAppInfo(Callback2<AppProvider.AppInfo> callback) {
        if(callback != null && provider != null && provider.getAppInfo() != null) {
            callback.invoke(provider.getAppInfo());
        }
    }

    public static void withProvider (Callback2<AppProvider> callback) {
        if(callback != null && provider != null) {
            callback.invoke(provider);
        }
    }

    private static void initBugly() {
        // Resets the persisted crash flag at every start; only the crash callback below sets it
        // back to true.
        UserSession.getInstance().setLastCrash(false);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                // setLastCrash commits immediately, so the flag reaches storage from inside the
                // crash handler; returning null adds no extra fields to the report.
                UserSession.getInstance().setLastCrash(true);
                return null;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                return null;
            }
        });
        // 初始化Bugly
        withAppInfo(a -> loadBuglyAppId(a));
        Logger.logInfo("KCBaseApp", "buglyAppId = " + buglyAppId);
        CrashReport.initCrashReport(application, buglyAppId, AppEnvironment.buglyLogcat, strategy);
    }

    private static void loadBuglyAppId(AppProvider.AppInfo info) {
        String appId = info.getBuglyAppId();
        if(!TextUtils.isEmpty(appId)) {
            BaseApp2.buglyAppId = appId;
        }
    }

    public static boolean isAttached() {
        return application != null;
    }

    /**
     * Forwarded only once an application is attached; before that the id is dropped with a warning
     * that prints only when debug logging is on.
     */
    public static void setUserId(String userId) {
        if(isAttached()) {
            CrashReport.setUserId(userId);
        } else {
            Logger.logWarn("KCBaseApp", "failed,not attach yet!!");
        }
    }

    /**
     * Returns an empty string when the file is missing or unreadable, because readFile swallows
     * the IOException.
     */
    public static String getCrashLog() {
        String externalStorage = Environment.getExternalStorageDirectory() + "/meeting/crash.txt";
        return readFile(externalStorage);
    }

    /**
     * Appends a newline after each line, so a file with lines "a" and "b" yields "a\nb\n". After
     * an error, whatever was read so far is returned.
     */
    private static String readFile(String filePath) {
        File file = new File(filePath);
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // 不处理关闭异常
                }
            }
        }

        return stringBuilder.toString();
    }
}
