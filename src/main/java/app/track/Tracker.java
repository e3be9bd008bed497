/*
 * Call once during application setup; it hands the Application to the statistics library's
 * lifecycle registration.
 */
package app.track;

import android.app.Application;

import com.tencent.stat.StatService;

/**
 * Page tracking: every activity's pages are reported to the statistics service.
 */
public class Tracker {
    public static void init(Application application) {
        StatService.registerActivityLifecycleCallbacks(application);
    }
}
