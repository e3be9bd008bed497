/*
 * Contract the host app implements so BaseApp2 can obtain the Application, branding info and a
 * crash flag on demand.
 */
package app.util2;

import android.app.Application;
import android.graphics.Bitmap;

public interface AppProvider {
    Application getApplication();
    AppInfo getAppInfo();
    void setCrashFlag(boolean isCrash);

    interface AppInfo {
        String getBuglyAppId();
        Bitmap getLogo();
        int getLogoResId();
    }
}
