/*
 * Sets up the SDK for the application: attach first checks that it runs in the process named after
 * the package. It then records the Application and initialises BaseApp2, the server environment
 * and the RongIMClient messaging client. It finishes with the device model and the optional
 * tracker. The static application field also acts as a once-only guard, so later attach calls only
 * log. init only registers the activity counter and runs separately from attach.
 */
package app.room;

import android.app.Application;
import android.text.TextUtils;

import app.track.Tracker;
import app.util2.AppEnvironment;
import app.util2.AppProvider;
import app.util2.AppUtils;
import app.util2.BaseApp2;
import app.util2.Logger;
import app.util2.TaskExecutor;
import app.util2.UserSession;
import core.SystemUtils;

import com.kk.opencommon.http.ServerConfig;
import com.kk.ronglib.rongyun.LimitChatMessage;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

/**
 * 将整个sdk的初始化封装
 *
 */
public class RoomApp {

    public static final String TAG = "RoomApp";

    /**
     * Set by the first attach that passes the process check, before the SDK initialisers run, and
     * never cleared here.
     */
    public static Application application;

    public static void init(Application application) {
        AppUtils.registerActivityCounter(application);
    }

    /**
     * 初始化一些sdk
     */
    public static void attach(Application app, int environment, AppProvider provider) {
        if (app == null) {
            return;
        }

        Logger.logInfo(TAG, "process=" + SystemUtils.getCurrentProcessName(app) + ", pkg=" + app.getPackageName());
        // Other processes of the app have a different process name, so they skip all setup and
        // leave application null.
        if (!TextUtils.equals(SystemUtils.getCurrentProcessName(app), app.getPackageName())) {
            // can't init app in other process
            return;
        }

        if (application != null) {
            Logger.logInfo(TAG, "reAttach app");
            return;
        }

        application = app;

        BaseApp2.init(app, provider);

        Logger.logInfo(TAG, "attach serverMode => " + environment);
        // Set before initRongCloud because that method picks its app key from
        // ServerConfig.isProduction().
        ServerConfig.setEnvironment(environment);

        initRongCloud(app);

        String mobileModel = UserSession.getInstance().getMobileModel();
        Logger.logInfo(TAG, "mobileMode => " + mobileModel);
        if (TextUtils.isEmpty(mobileModel)) {
            // The model is read on a background thread only when the session holds none yet.
            TaskExecutor.getInstance().execute(RoomApp::syncDeviceModel);
        }

        if (AppUtils.isHuaweiDevice()) {
            // The tracker is started only when the device check passes; other devices skip it
            // entirely.
            Tracker.init(app);
        }
    }

    private static void syncDeviceModel() {
        String model = AppUtils.getSystemProperty("ro.product.model");
        UserSession.getInstance().setMobileModel(model);
    }

    public static void setMode(String mode) {
        BaseApp2.setUserId(mode);
    }

    /**
     * 初始化融云
     */
    private static void initRongCloud(Application application) {
        // 初始化融云
        if (ServerConfig.isProduction()) {
            // 生产环境
            RongIMClient.init(application, "YOUR_RONG_PRODUCTION_APP_KEY", false);
        } else {
            RongIMClient.init(application, "YOUR_RONG_TEST_APP_KEY", false);
        }

        try {
            // Runs after init; a missing annotation is only printed, and setup carries on.
            RongIMClient.registerMessageType(LimitChatMessage.class);
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新创建当前session的相关文件夹
     */
    public static void resetSession() {
        //重新设置文件路径
        AppEnvironment.createDirs();
    }


}
