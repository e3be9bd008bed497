/*
 * Makes the single Application object reachable from static code and tracks live activities in
 * creation order, so the last entry is the top one and all of them can be closed together.
 */
package com.kk.common;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The main app's Application: holds the static instance and the stack of live activities, which
 * BaseActivity adds itself to in onCreate and removes itself from in onDestroy.
 */
public class BaseApp extends Application {

    public static BaseApp instance;

    private final List<Activity> activities = new ArrayList<>();

    public static BaseApp getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before AppConfig.init and before any activity exists, so static helpers find
        // the instance from the first screen on.
        instance = this;
        AppConfig.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity created last that is still alive, or null when none is.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllActivities() {
        // The loop walks a copy, so a removeActivity that arrives during the loop cannot disturb
        // it; the clear afterwards empties the list before the activities' onDestroy calls run.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
