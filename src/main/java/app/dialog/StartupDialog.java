/*
 * Connects the shared server-switch dialog to this app: it answers which environment is active
 * from EnvConfig, logs out before a restart, and relaunches at LoadingActivity with every activity
 * cleared.
 */
package app.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import app.util.ActivityUtils;

import com.bratera.main.LoadingActivity;
import com.kk.common.BaseApp;
import com.kk.common.UserSession;
import com.kk.common.http.EnvConfig;
import com.kk.opencommon.widget.ServerConfigDialog;

public class StartupDialog extends ServerConfigDialog {
    public StartupDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected boolean isReleaseServer() {
        return EnvConfig.useFormalEnv();
    }

    @Override
    protected boolean isDevServer() {
        return EnvConfig.useDevEnv();
    }

    @Override
    protected boolean isQaServer() {
        return EnvConfig.useQaEnv();
    }

    @Override
    protected boolean isOutsideServer() {
        return EnvConfig.useExtranetEnv();
    }

    @Override
    protected void restartApp() {
        // Logging out before the base restart keeps the session from carrying over to the newly
        // chosen server.
        UserSession.getInstance().logout();
        super.restartApp();
    }

    @Override
    protected String currentServerName() {
        return EnvConfig.getEnvName(UserSession.getInstance().getServerMode());
    }

    @Override
    protected void launchMainActivity() {
        // Every activity is finished first, so the restart begins with a fresh task at the loading
        // screen.
        BaseApp.getInstance().finishAllActivities();
        ActivityUtils.restartApp(LoadingActivity.class);
    }
}
