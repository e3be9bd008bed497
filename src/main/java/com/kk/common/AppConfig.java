/*
 * Works out the screen's short and long sides and three data folders under the app's private files
 * folder, and creates those folders so later code can write into them.
 */
package com.kk.common;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Screen sides and the app's folders, set once by BaseApp.onCreate. Each folder path ends with "/".
 */
public class AppConfig {

    public static boolean useTestServer;

    public static int screenShortSide;
    public static int screenLongSide;

    public static String courseDir;
    public static String updateDir;
    public static String correctDir;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the min and max makes the values independent of rotation: 1080 by 1920 gives 1080
        // and 1920 in either orientation.
        screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        screenLongSide = Math.max(dm.widthPixels, dm.heightPixels);

        String root = context.getFilesDir() + "/";
        courseDir = root + "course/";
        updateDir = root + "update/";
        correctDir = root + "correct/";
        new File(courseDir).mkdirs();
        new File(updateDir).mkdirs();
        new File(correctDir).mkdirs();
    }
}
