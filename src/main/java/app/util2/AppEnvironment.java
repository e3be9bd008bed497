/*
 * Holds process-wide screen, device and storage path values in static fields for the rest of the
 * app to read. init must run after BaseApp2 has an application, because it reads display metrics,
 * the status bar height and the real display size through BaseApp2.getApplication. It then calls
 * createDirs, which builds every directory path under external storage. The string key constants
 * and the boolean flags are never assigned by init.
 */
package app.util2;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

public class AppEnvironment {

    public static int screenWidth;
    public static int screenHeight;
    public static String deviceName; // device id
    public static float density;
    public static int statusBarHeight;
    public static int realScreenLongSide;

    public static String rootDir;
    public static String noMediaFile;

    public static String webDir;
    public static String filesDir;

    public static String markDir;

    public static final String bundleKey = "key_bundle";
    public static final String roomIdKey = "key_room_id";
    public static final String targetIdKey = "key_target_id";
    public static final String roomTokenKey = "key_room_token";
    public static final String conversationNameKey = "key_conversation_name";
    public static final String chatroomTitleKey = "key_chatroom_title";
    public static boolean showRtcLog;
    public static boolean buglyLogcat;
    public static boolean isPublish;

    public static void init() {

        DisplayMetrics dm = BaseApp2.getApplication().getResources().getDisplayMetrics();
        density = dm.density;
        // Width always gets the shorter side and height the longer, so a landscape reading of
        // 1920x1080 still stores width 1080 and height 1920.
        if (dm.widthPixels > dm.heightPixels) { // 处于横屏时，width为高，height为宽
            screenWidth = dm.heightPixels;
            screenHeight = dm.widthPixels;
        } else {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        statusBarHeight = AppUtils.getStatusBarHeightFromContext(BaseApp2.getApplication());

        deviceName = AppUtils.getDeviceUniqueId();

        Display dis = ((WindowManager) BaseApp2.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        dis.getRealSize(real);
        // getRealSize does not subtract system decorations, so this long side can exceed
        // screenHeight; when both sides are equal, x is taken, which is the same value.
        if (real.y > real.x) {
            realScreenLongSide = real.y;
        } else {
            realScreenLongSide = real.x;
        }

        AppEnvironment.createDirs();
    }

    public static void createDirs() {
        // Every path ends with a slash so names can be appended directly; markDir is only named
        // here and is not created.
        rootDir = Environment.getExternalStorageDirectory().toString() + "/"
                + BaseApp2.getApplication().getPackageName() + "/openclass/";

        noMediaFile = rootDir + ".nomedia";

        webDir = rootDir + "web/";
        filesDir = rootDir + "files/";
        markDir = rootDir + "mark/";

        new File(rootDir).mkdirs();
        new File(filesDir).mkdirs();
        new File(webDir).mkdirs();

        // The .nomedia marker is created only once; a failure is printed and setup continues.
        File noMedia = new File(noMediaFile);
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Re-creates filesDir if it was removed after startup; createDirs must have run first, since a
     * null filesDir makes new File throw.
     */
    public static void ensureFilesDir() {
        File file = new File(AppEnvironment.filesDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
