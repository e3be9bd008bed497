/*
 * Sends custom analytics events through StatService, using the Application from BaseApp2 as
 * context. Plain events go out by name. The two device variants build a Properties map of user id,
 * model, OS release and app version, plus an optional message, and hand it to trackKvEvent. Both
 * variants catch and print any exception, so a failed event never reaches the caller.
 */
package app.util2;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 统计工具
 */
public class StatTracker {

    public static final String enterClassSuccessEvent = "enterclass_success";
    public static final String enterClassFailEvent = "enterclass_fail";

    public static final String webNotSupportEvent = "web_not_support";

    public static final String userIdKey = "userId";
    public static final String modelKey = "model";
    public static final String systemKey = "system";
    public static final String versionNameKey = "versionName";
    public static final String messageKey = "message";

    /**
     * 事件统计
     */
    public static void trackEvent(String eventName) {
        StatService.trackCustomEvent(BaseApp2.getApplication(), eventName);
    }

    /**
     * 带参数事件统计
     */
    public static void trackKvEvent(String eventName, Properties properties) {
        StatService.trackCustomKVEvent(BaseApp2.getApplication(), eventName, properties);
    }

    /**
     * 事件统计，带设备、用户信息
     */
    public static void trackEventWithDevice(String eventName) {
        try {
            Properties prop = new Properties();
            // The user id key is omitted while getUserIdText is null, as after a fresh start;
            // clear sets it to an empty string, and that empty value is still sent.
            if (UserSession.getInstance().getUserIdText() != null) {
                prop.put(userIdKey, UserSession.getInstance().getUserIdText());
            }
            prop.put(modelKey, Build.MODEL);
            prop.put(systemKey, Build.VERSION.RELEASE);
            // Properties extends Hashtable, which rejects null values, so a null from any of these
            // calls throws and the whole event is skipped.
            prop.put(versionNameKey, AppUtils.getVersionName());

            StatTracker.trackKvEvent(eventName, prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件统计，带设备、用户信息
     */
    public static void trackEventWithMessage(String eventName, String message) {
        try {
            Properties prop = new Properties();
            if (UserSession.getInstance().getUserIdText() != null) {
                prop.put(userIdKey, UserSession.getInstance().getUserIdText());
            }
            prop.put(modelKey, Build.MODEL);
            prop.put(systemKey, Build.VERSION.RELEASE);
            prop.put(versionNameKey, AppUtils.getVersionName());
            // A null or empty message leaves the key out entirely rather than sending an empty
            // value.
            if (!TextUtils.isEmpty(message)) {
                prop.put(messageKey, message);
            }

            StatTracker.trackKvEvent(eventName, prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
