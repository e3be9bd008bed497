/*
 * Robolectric tests that drive the settings, account-safety, bind-account and about screens
 * against the server started by ServerStandIn. Each test signs in through AccountTest's helpers,
 * opens screens directly or from the intents they start, and waits with CoreTest.idleUntil on
 * asynchronous replies. Some tests also post the third-party sign-in events themselves and record
 * app events through EventBus. The about test flips static environment switches and must restore
 * them at its end.
 */
package com.bratera;

import static com.bratera.AccountTest.click;
import static com.bratera.AccountTest.confirmDialog;
import static com.bratera.AccountTest.login;
import static com.bratera.AccountTest.start;
import static com.bratera.AccountTest.toast;
import static com.bratera.AccountTest.type;
import static com.bratera.CoreTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.dialog.StartupDialog;
import app.event.CustomEvent;
import app.event.EventPoster;
import app.util2.AppEnvironment;

import com.bratera.account.BindAccountActivity;
import com.bratera.bean.QQBack;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.AboutActivity;
import com.bratera.main.AccountSafeActivity;
import com.bratera.main.H5Activity;
import com.bratera.main.LoadingActivity;
import com.bratera.main.SettingActivity;
import com.bratera.main.WrittenOffAgreementActivity;
import com.bratera.wxapi.WechatLogin;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.bean.back.CheckTokenBack;
import com.kk.common.http.EnvConfig;

import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ServerStandIn;

/** The settings and account-safety screens, which reach the main screen and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, publishing the address ServerStandIn.start returns under the
        // app.server system property.
        System.setProperty("app.server", ServerStandIn.start());
    }

    /** Records the event types the app posts. */
    public static class Events {
        /**
         * Event types in the order they arrive, so a test can assert both the values and their
         * sequence.
         */
        final List<Integer> types = new ArrayList<>();

        /**
         * Receives every CustomEvent posted while this object is registered with EventPoster.
         */
        @Subscribe
        public void onEvent(CustomEvent event) {
            types.add(event.type);
        }
    }

    /**
     * Assumes the id belongs to a TextView; any other view type throws ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent, so a second call yields a different one.
     */
    private static String started(android.app.Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Settings: cache size, two switches, clearing the cache, the help page and logout.
     */
    @Test
    public void settingsSwitchesClearTheCacheOpenPagesAndLogOut() throws Exception {
        // The screens read the signed-in user, so login must answer "ok" first.
        assertEquals("ok", login("student", "123456"));
        UserSession.getInstance().setPermissionAgreed(true);
        App.initSDK();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        // 300 KiB is 307200 bytes, about 0.29 MiB, which the size field must show as 0.3M.
        java.nio.file.Files.write(cached.toPath(), new byte[300 * 1024]);
        SettingActivity screen = start(SettingActivity.class);
        assertEquals("0.3M", text(screen, R.id.tv_size));
        // Each toggle is read back from its own session object: the 4G flag from com.kk.common's
        // UserSession, eye mode from app.util2's.
        screen.findViewById(R.id.im_switch).performClick();
        assertTrue(UserSession.getInstance().isPlayIn4gAllowed());
        screen.findViewById(R.id.im_eye_mode).performClick();
        assertTrue(app.util2.UserSession.getInstance().isEyeShadow());
        // Clearing runs off the main thread, so the test waits for the field to show 0.0M before
        // checking the file is gone.
        click(screen, R.id.linear_cache);
        idleUntil(() -> "0.0M".equals(text(screen, R.id.tv_size)));
        assertFalse(cached.exists());
        click(screen, R.id.linear_feedback);
        Intent help = shadowOf(screen).getNextStartedActivity();
        // The feedback row opens H5Activity with the help-center type; 0 is the default when the
        // extra is missing.
        assertEquals(H5Activity.TYPE_HELP_CENTER, help.getIntExtra(H5Activity.KEY_TYPE, 0));

        click(screen, R.id.tv_login_out);
        // Logout asks first; only the dialog's confirm button clears the token.
        confirmDialog();
        idleUntil(() -> UserSession.getInstance().getLoginToken().isEmpty());
    }

    /**
     * Account safety: masked phone, QQ and WeChat binding, unbinding and the write-off entry.
     */
    @Test
    public void accountSafetyListsBindingsAndBindsAndUnbindsQqAndWechat() throws Exception {
        assertEquals("ok", login("student", "123456"));
        AccountSafeActivity screen = start(AccountSafeActivity.class);
        // The phone number arrives from the server, so the test waits for its masked form.
        idleUntil(() -> "138****0001".equals(text(screen, R.id.tv_phone_num)));
        assertEquals(AppUtils.getStringById(R.string.kk_unbind), text(screen, R.id.tv_qq_bind));
        // No sign-in app answers in the test, so each bind tap ends in the same toast.
        click(screen, R.id.tv_qq_bind);
        assertEquals("授权取消", toast());
        click(screen, R.id.tv_wechat_bind);
        assertEquals("授权取消", toast());

        // The sign-in SDKs' part: a granted sign-in posts its result.
        QQBack qq = new QQBack();
        qq.appId = "qq-app";
        qq.openid = qq.accessToken = "qq-open-1";
        // Event type 7 carries a QQ sign-in result; the screen binds the account it names.
        EventPoster.postWithPayload(7, qq);
        idleUntil(() -> AppUtils.getStringById(R.string.kk_has_bind).equals(text(screen, R.id.tv_qq_bind)));
        // Posting the same openid again makes the server refuse it as bound already, shown as the
        // other-bound tip.
        EventPoster.postWithPayload(7, qq);
        idleUntil(() -> AppUtils.getStringById(R.string.kk_other_bound_tip).equals(toast()));
        // Tapping a bound QQ row asks before unbinding; confirming resets the row and toasts
        // success.
        click(screen, R.id.tv_qq_bind);
        confirmDialog();
        idleUntil(() -> AppUtils.getStringById(R.string.kk_unbind).equals(text(screen, R.id.tv_qq_bind)));
        assertEquals(AppUtils.getStringById(R.string.kk_unbind_success), toast());

        CheckTokenBack wechat = new CheckTokenBack();
        wechat.openId = wechat.accessToken = "wx-open-1";
        // Event type 6 carries a WeChat sign-in result, bound the same way.
        EventPoster.postWithPayload(6, wechat);
        idleUntil(() -> AppUtils.getStringById(R.string.kk_has_bind).equals(text(screen, R.id.tv_wechat_bind)));
        // Without a stored password the binding goes on in BindAccountActivity.
        UserSession.getInstance().setLoginPwd("");
        wechat.openId = wechat.accessToken = "wx-open-2";
        EventPoster.postWithPayload(6, wechat);
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindAccountActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(WechatLogin.APP_ID, bind.getStringExtra("key_app_id"));

        click(screen, R.id.written_off);
        assertEquals(WrittenOffAgreementActivity.class.getName(), started(screen));
    }

    /**
     * Bind account: the password length rule, a successful bind, and the events posted on success
     * and on leaving.
     */
    @Test
    public void bindAccountChecksThePasswordBindsAndPostsItsEvents() throws Exception {
        Events events = new Events();
        EventPoster.register(events);
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        // The start helper only fires an intent from the host; the test takes that intent and
        // builds the screen from it so the extras arrive.
        BindAccountActivity.startWithThirdPartyExtra(host, "qq-app", "qq-open-2", "qq-open-2");
        Intent intent = shadowOf(host).getNextStartedActivity();
        BindAccountActivity screen = Robolectric.buildActivity(BindAccountActivity.class, intent).setup().get();
        type(screen, R.id.edit_account, "teacher");
        // Five characters is one short; the screen refuses locally with the length tip.
        type(screen, R.id.edit_pwd, "12345");
        click(screen, R.id.tv_bind);
        assertEquals(AppUtils.getStringById(R.string.kk_pwd_leng_limit_tip), toast());
        type(screen, R.id.edit_pwd, "123456");
        click(screen, R.id.tv_bind);
        idleUntil(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), started(screen));
        // A successful bind posted event 8 exactly once and opened the main screen.
        assertEquals(List.of(8), events.types);

        // A second screen from the same intent is left with back; destroying it appends event 9
        // after the earlier 8.
        ActivityController<BindAccountActivity> left = Robolectric.buildActivity(BindAccountActivity.class, intent).setup();
        left.get().onBackPressed();
        assertTrue(left.get().isFinishing());
        left.destroy();
        assertEquals(List.of(8, 9), events.types);
        // Unregistered so later tests do not feed this recorder.
        EventPoster.unregister(events);
    }

    /**
     * About: version strings, the agreement, the eduyun report page and the hidden server switch.
     */
    @Test
    public void aboutShowsVersionsAgreementEduyunPagesAndTheServerSwitchInDebugOnly() throws Exception {
        assertEquals("ok", login("student", "123456"));
        // The eduyun domain is set before the screens open, since the report URL carries that
        // domain's app id.
        UserSession.getInstance().setDomain("eduyun");
        UserSession.getInstance().setPermissionAgreed(true);
        App.initSDK();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.linear_about);
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("当前版本 1.15.0", text(screen, R.id.tv_current_version));
        assertEquals("网页版本 1.0.0", text(screen, R.id.tv_web_version));
        click(screen, R.id.tv_protocol);
        assertEquals(EnvConfig.ServerUrl.SERVICES.getUrl(),
                shadowOf(screen).getNextStartedActivity().getStringExtra(H5Activity.KEY_URL));
        // The report page URL is fetched first, so the test waits for the intent before reading
        // it.
        click(screen, R.id.report);
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(H5Activity.KEY_URL)
                .endsWith("appReport?appId=eduyun-app-0001&userId=10001"));

        // Two title taps with the publish flag still true must not open the server switch dialog.
        click(screen, R.id.tv_login_title); // publish build: no switch
        click(screen, R.id.tv_login_title);
        assertFalse(ShadowDialog.getLatestDialog() instanceof StartupDialog);
        AppEnvironment.isPublish = false;
        click(screen, R.id.tv_login_title);
        click(screen, R.id.tv_login_title);
        assertTrue(ShadowDialog.getLatestDialog() instanceof StartupDialog);
        // The QA button switches to the QA environment and drops the token together.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_QA).performClick();
        assertTrue(EnvConfig.isQaEnv() && UserSession.getInstance().getLoginToken().isEmpty());
        // The restart waits behind its toast, so the looper is advanced a second before the
        // launcher intent appears on the settings screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the app restarts after its toast
        assertEquals(LoadingActivity.class.getName(), started(settings));
        // Both statics outlive the test; restoring them keeps other tests on the formal server and
        // a publish build.
        EnvConfig.useFormalEnv();
        AppEnvironment.isPublish = true;
    }
}
