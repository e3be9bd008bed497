/*
 * Android application class that sets up the room module and the SDKs, and only does so in the
 * main process. SDK setup happens in the static initSDK, and only after the user has agreed to
 * permissions. It works through static fields and the instance field from its base class rather
 * than through this, so it can run without an App reference. It gives RoomApp an AppProvider that
 * supplies the logo, the application object and a crash-flag reporter. It then starts statistics,
 * the code map load, a connectivity receiver, the NBS agent and push, in that order.
 */
package com.bratera;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util2.AppEnvironment;
import app.util2.AppProvider;
import app.util2.BaseApp2;
import core.SystemUtils;
import app.room.RoomApp;

import com.bratera.eiduo.dfkt.R;
import com.bratera.receiver.NetWorkStateReceiver;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.BaseApp;
import com.kk.common.Logger;
import com.kk.common.UserSession;
import com.kk.common.base.BaseActivity;
import com.kk.common.http.CommonApi;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

import java.lang.ref.SoftReference;
import java.util.Properties;

import org.json.JSONObject;

@NBSInstrumented
public class App extends BaseApp {

    public static final String TAG = "App";

    /**
     * Kept static so that repeated calls to registerNetworkReceiver reuse one receiver object
     * instead of creating another.
     */
    static NetWorkStateReceiver networkReceiver;

    /**
     * A soft reference lets the system reclaim the decoded logo under memory pressure. getLogo
     * decodes it again once the reference is cleared or the bitmap is recycled.
     */
    private static SoftReference<Bitmap> cachedLogo;

    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();
        // Android runs onCreate once in every process of the app. Setup happens only when the
        // process name equals the package name, so secondary processes skip the room module and
        // the SDKs.
        String currentProcessName = SystemUtils.getCurrentProcessName(this);
        if (TextUtils.equals(currentProcessName, getPackageName())) {
            Logger.debug(TAG, "============  onCreate  ============");
            RoomApp.init(this);
            // SDKs start here only after the user has agreed; otherwise initSDK is not run at
            // launch.
            if (UserSession.getInstance().isPermissionAgreed()) {
                initSDK();
            }
        }
        NBSAppInstrumentation.applicationCreateEndIns();
    }

    public static void initSDK() {
        Logger.debug(TAG, ">>>>> initSDK  <<<<<<");
        AppConfig.useTestServer = false;
        AppEnvironment.buglyLogcat = true;
        AppEnvironment.showRtcLog = true;
        if ("publish".equals("daily")) {
            AppEnvironment.isPublish = true;
        } else {
            AppEnvironment.isPublish = false;
        }
        AppEnvironment.isPublish = true;
        // Maps the stored server mode to the room module's mode. 1 and 3 pass through unchanged, 2
        // keeps the initial value 2, and any other value, for example 0 or 5, becomes 0.
        final int serverMode = UserSession.getInstance().getServerMode();
        int mode = 2;
        if (serverMode == 1) {
            mode = 1;
        } else if (serverMode == 3) {
            mode = 3;
        } else if (serverMode != 2) {
            mode = 0;
        }
        // The provider is how the room module calls back into this app; RoomApp calls its methods,
        // not this class.
        RoomApp.attach(instance, mode, new AppProvider() {
            @Override
            public AppInfo getAppInfo() {
                return new AppInfo() {

                    @Override
                    public Bitmap getLogo() {
                        Bitmap bitmap;
                        // Returns the cached bitmap when the soft reference still holds an
                        // unrecycled one. A null reference, a cleared reference or a recycled
                        // bitmap falls through to decoding.
                        if (App.cachedLogo != null) {
                            bitmap = App.cachedLogo.get();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                return bitmap;
                            }
                        }
                        // Decodes through the NBS instrumentation wrapper, then replaces the cache
                        // with a new soft reference to the fresh bitmap.
                        bitmap = NBSBitmapFactoryInstrumentation.decodeResource(App.instance.getResources(),
                                R.drawable.kk_audio_pic);
                        App.cachedLogo = new SoftReference<>(bitmap);
                        return bitmap;
                    }

                    @Override
                    public int getLogoResId() {
                        return 110003;
                    }

                    @Override
                    public String getBuglyAppId() {
                        return "YOUR_BUGLY_APP_ID";
                    }
                };
            }

            @Override
            public Application getApplication() {
                // Prefers the application object of the top activity and falls back to the static
                // instance when no activity is on top.
                if (BaseApp.getInstance().getTopActivity() != null) {
                    return BaseApp.getInstance().getTopActivity().getApplication();
                }
                return App.instance;
            }

            /**
             * 上报上次启动是否是闪退
             * @param lastIsCrash 是否是闪退
             */
            @Override
            public void setCrashFlag(boolean lastIsCrash) {
                try {
                    Properties prop = new Properties();
                    // These are the same four base properties that
                    // EventTracker.trackEventWithCurrentUser builds; they are built by hand here
                    // so that a message entry can be added.
                    prop.put(EventTracker.USER_ID_KEY, "" + UserSession.getInstance().getUserId());
                    prop.put(EventTracker.MODEL_KEY, Build.MODEL);
                    prop.put(EventTracker.SYSTEM_KEY, Build.VERSION.RELEASE);
                    prop.put(EventTracker.VERSION_NAME_KEY, AppUtils.getVersionName());
                    JSONObject jsonObject = new JSONObject();
                    // Each flag is true when the matching application reference is null, so the
                    // event records which of the three references was missing when the room module
                    // reported the crash flag.
                    jsonObject.put("App", App.instance == null);
                    jsonObject.put("RoomApp", RoomApp.application == null);
                    jsonObject.put("KCBaseApp", BaseApp2.getApplication() == null);
                    jsonObject.put("lastIsCrash", lastIsCrash);
                    prop.put(EventTracker.MESSAGE_KEY, NBSJSONObjectInstrumentation.toString(jsonObject));
                    EventTracker.sendEvent(EventTracker.CHECK_BUG_APP_NULL_EVENT, prop);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        UserSession.getInstance().notifyLoginName();

        Log.i(TAG, "serverMode => " + serverMode);

        initStat();

        CommonApi.initRetrofit().loadCodeMap();

        registerNetworkReceiver();

        // Starts the NBS agent with crash reporting turned off and location service use turned on.
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).withCrashReportEnabled(false).start(instance);

        BaseActivity.initPush();
    }

    private static void initStat() {
        StatConfig.setDebugEnable(false);

        // Registers activity lifecycle callbacks on the application so that StatService is told of
        // activity changes.
        StatService.registerActivityLifecycleCallbacks(instance);
        // 关闭MTA的Java和Native崩溃捕获
        StatCrashReporter.getStatCrashReporter(instance).setJavaCrashHandlerStatus(false);
        StatCrashReporter.getStatCrashReporter(instance).setJniNativeCrashStatus(false);
        com.meituan.android.walle.WalleChannelReader.getChannel(instance.getApplicationContext());
        // The install channel reported to statistics is the fixed string given here.
        StatConfig.setInstallChannel(BaseApp.getInstance(), "aiduofen");
    }

    /**
     * Starts the QbSdk X5 environment. The init and download callbacks only log progress under the
     * tag xlg and change no state.
     */
    private void initTbs() {
        Log.i("xlg", "initTbs");
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.i("xlg", "onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.i("xlg", "onViewInitFinished => " + isX5Core);
            }
        });
        QbSdk.setTbsListener(new TbsListener() {
            /**
             * 下载结束时回调
             */
            @Override
            public void onDownloadFinish(int state) {

                Log.i("xlg", "onDownloadFinish");
            }

            /**
             * 安装结束时回调
             */
            @Override
            public void onInstallFinish(int state) {
                Log.i("xlg", "onInstallFinish");
            }

            /**
             * 下载进度回调
             */
            @Override
            public void onDownloadProgress(int progress) {
                Log.i("xlg", "onDownloadProgress");
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The NBS begin and end calls bracket the base attach, so the agent can measure it just as
        // it does onCreate.
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        NBSAppInstrumentation.attachBaseContextEndIns();
    }

    private static void registerNetworkReceiver() {
        // The receiver object is created only on the first call; each call still registers it with
        // a new filter.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // The filter matches the platform's connectivity-change broadcast action.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        instance.registerReceiver(networkReceiver, filter);
    }

}
