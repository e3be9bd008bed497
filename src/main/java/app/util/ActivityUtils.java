/*
 * A single helper that relaunches the app from the application context at a chosen activity.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.kk.common.BaseApp;

/**
 * Activity helpers.
 */
public class ActivityUtils {

    /** Starts the app again at the given activity, as a new task with nothing below it. */
    public static void restartApp(Class<?> activityClass) {
        Context context = BaseApp.getInstance();
        Intent intent = new Intent(context, activityClass);
        // The application context is not an Activity, so NEW_TASK is needed to start from it;
        // CLEAR_TASK finishes whatever activities that task already holds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
