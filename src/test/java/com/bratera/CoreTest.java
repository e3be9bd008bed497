/*
 * Robolectric tests that start ServerStandIn once per class, put its address in the app.server
 * system property, and then check the Application, the room attachment and two API calls against
 * it. Replies come back as callbacks run on the main looper, so each test stores the result in an
 * AtomicReference and calls idleUntil, which keeps running the looper until the reference is
 * filled or ten seconds pass. idleUntil is public and static, and CourseOrderTest reuses it for
 * all its own waits.
 */
package com.bratera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.room.RoomApp;

import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/** The Application and the core layer against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Runs once before any test in the class, so the address is in place before the first request
     * is made.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    /** Runs the main looper until the condition holds, as the app waits for a server reply. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time. Each pass runs the tasks already due on
        // the main looper, then sleeps 10 ms so work outside the looper has time to progress. That
        // gives roughly a thousand passes at most.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked again after the loop so that a timeout fails with this message
        // instead of returning quietly. A condition that turns true on the last pass still passes.
        assertTrue("no reply in time", condition.getAsBoolean());
    }

    @Test
    public void appIsCreatedFromTheManifestAndAttachesTheRoomOnceAgreed() {
        // Robolectric builds the Application from the manifest, and App.instance must be that same
        // object.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.instance);
        // Agreement is set before App.initSDK, and the test then expects RoomApp.application to
        // hold the App.
        UserSession.getInstance().setPermissionAgreed(true);
        App.initSDK();
        assertTrue(RoomApp.application instanceof App); // attached once per process: maybe by an earlier test
    }

    @Test
    public void loginByUserNameReturnsTheServersUserAndAWrongPasswordFails() throws Exception {
        // The first call uses the seeded password and must yield the user named student and a
        // non-null token.
        AtomicReference<LoginBack> user = new AtomicReference<>();
        CommonApi.initRetrofit().loginByPassword("student", "123456", callback(user, null));
        idleUntil(() -> user.get() != null);
        assertEquals("student", user.get().userVo.username);
        assertNotNull(user.get().loginToken);

        // callback(null, error) leaves the data reference null. A success here would throw inside
        // onSuccess instead of filling error, and the wait would then fail on its timeout.
        AtomicReference<String> error = new AtomicReference<>();
        CommonApi.initRetrofit().loginByPassword("student", "wrong", callback(null, error));
        idleUntil(() -> error.get() != null);
        assertEquals("用户名或密码错误", error.get());
    }

    @Test
    public void exchangeTokenReturnsTheClassRoomUser() throws Exception {
        AtomicReference<KCUser> user = new AtomicReference<>();
        // The test only checks that the returned user's id equals 10001, which is the number
        // passed as the third argument, and that a token is present.
        ApiManager.getInstance().joinRoom("ticket", 1, "10001", "小明", "", new HttpCallback<KCUser>() {
            @Override
            public void onSuccess(KCUser data) {
                user.set(data);
            }

            // A failure is ignored, so it shows up as the idleUntil timeout.
            @Override
            public void onFailure(String code, String msg) {
            }
        });
        idleUntil(() -> user.get() != null);
        assertEquals(10001, user.get().userId);
        assertNotNull(user.get().token);
    }

    /**
     * Turns two references into a ResponseCallback. Success stores the payload; failure stores
     * only the message and drops the code. A reference may be null only if its branch is never
     * reached, because set is called on it unguarded.
     */
    private static <T> ResponseCallback<T> callback(AtomicReference<T> data, AtomicReference<String> error) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(T t) {
                data.set(t);
            }

            @Override
            public void onFailure(String code, String msg) {
                error.set(msg);
            }
        };
    }
}
