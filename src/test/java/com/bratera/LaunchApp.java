package com.bratera;

import app.room.RoomApp;

import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.ServerStandIn;

/**
 * Not a test of the suite: the start command, mvn -q test -Dtest=LaunchApp [-Duser=… -Dpassword=…].
 * Starts the server stand-in, points the app at it, and lets Robolectric create the app from its
 * manifest. The launcher screen does not compile yet, so it agrees to the privacy terms as the
 * launcher's dialog would, starts the SDKs, and with a user logs in as the login page would.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String server = ServerStandIn.start();
        System.setProperty("app.server", server);
        System.out.println("server stand-in at " + server);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + " (the launcher screen is not in the build yet)");
        UserSession.getInstance().setPermissionAgreed(true);
        App.initSDK();
        System.out.println("privacy agreed, SDKs started, class room attached: " + (RoomApp.application != null));

        String user = System.getProperty("user");
        if (user != null) {
            AtomicReference<String> result = new AtomicReference<>();
            CommonApi.initRetrofit().loginByPassword(user, System.getProperty("password", ""), new ResponseCallback<LoginBack>() {
                @Override
                public void onSuccess(LoginBack data) {
                    result.set("logged in as " + data.userVo.personName + " (" + data.userVo.username + ")");
                }

                @Override
                public void onFailure(String code, String msg) {
                    result.set("login failed: " + msg);
                }
            });
            CoreTest.idleUntil(() -> result.get() != null);
            System.out.println(result.get());
        }
    }
}
