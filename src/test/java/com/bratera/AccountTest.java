package com.bratera;

import static com.bratera.CoreTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.ChangePwdActivity;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.ResponseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import server.ServerStandIn;

/** Account and settings screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server", ServerStandIn.start());
    }

    /** Logs in through LoginHelper as the login page does; answers the server's message on failure. */
    static String login(String user, String password) throws InterruptedException {
        AtomicReference<String> reply = new AtomicReference<>();
        LoginHelper.loginWithPassword(user, password, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(LoginBack data) {
                reply.set("ok");
            }

            @Override
            public void onFailure(String code, String msg) {
                reply.set(msg);
            }
        });
        idleUntil(() -> reply.get() != null);
        return reply.get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).isEnabled());
        screen.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void changePassword(ChangePwdActivity screen, String old, String pwd, String confirm) {
        type(screen, R.id.edit_old_pwd, old);
        type(screen, R.id.edit_new_pwd, pwd);
        type(screen, R.id.edit_confirm_pwd, confirm);
    }

    @Test
    public void changePasswordChecksTheEntriesThenTheNextLoginTakesTheNewOne() throws Exception {
        assertEquals("ok", login("liming", "123456"));
        ChangePwdActivity screen = start(ChangePwdActivity.class);
        changePassword(screen, "123456", "abc12", "abc12");
        assertFalse(screen.findViewById(R.id.tv_sure).isEnabled());
        changePassword(screen, "654321", "abc123", "abc123");
        click(screen, R.id.tv_sure);
        assertEquals(AppUtils.getStringById(R.string.kk_old_pwd_fail), toast());
        changePassword(screen, "123456", "1234567", "1234567");
        click(screen, R.id.tv_sure);
        assertEquals(AppUtils.getStringById(R.string.kk_pwd_cant_pure_num), toast());
        changePassword(screen, "123456", "abc123", "abc124");
        click(screen, R.id.tv_sure);
        assertEquals(AppUtils.getStringById(R.string.kk_pwd_not_equals), toast());

        changePassword(screen, "123456", "abc123", "abc123");
        click(screen, R.id.tv_sure);
        idleUntil(screen::isFinishing);
        assertEquals(AppUtils.getStringById(R.string.kk_fixed_success), toast());
        assertEquals("abc123", UserSession.getInstance().getLoginPwd());
        assertEquals("用户名或密码错误", login("liming", "123456"));
        assertEquals("ok", login("liming", "abc123"));
    }
}
