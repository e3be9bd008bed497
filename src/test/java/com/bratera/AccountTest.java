/*
 * Robolectric tests and shared helpers for account screens against the server started by
 * ServerStandIn. login calls LoginHelper directly, while pageLogin signs out and goes through the
 * login page, which leaves a different stored password. The remaining helpers open screens, type,
 * click enabled views, confirm dialogs, pick a picture and read toasts, and AccountScreensTest
 * reuses them. Server replies arrive asynchronously, so tests wait on them with
 * CoreTest.idleUntil.
 */
package com.bratera;

import static com.bratera.CoreTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.account.BindAccountActivity;
import com.bratera.account.BindPhoneActivity;
import com.bratera.main.AdviceActivity;
import com.bratera.main.ChangePwdActivity;
import com.bratera.main.H5Activity;
import com.bratera.main.LoginActivity;
import com.bratera.main.ModifyOriPasswordActivity;
import com.bratera.main.NotifySettingActivity;
import com.bratera.main.ProfileActivity;
import com.bratera.main.WrittenOffActivity;
import com.bratera.main.WrittenOffAgreementActivity;
import com.kk.common.AppUtils;
import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.SendCodeBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import server.ServerStandIn;

/** Account and settings screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, publishing the server's address under the app.server system
        // property.
        System.setProperty("app.server", ServerStandIn.start());
    }

    /** Logs in through LoginHelper as the login page does; answers the server's message on failure. */
    static String login(String user, String password) throws InterruptedException {
        // The callback may run on another pass of the looper, so the result is handed over through
        // an AtomicReference and awaited.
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

    /** After a logout, logs in through the login page, which stores no password; returns the page. */
    static LoginActivity pageLogin(String user, String password) throws Exception {
        // Signing out first makes the login page show its form instead of skipping ahead.
        UserSession.getInstance().logout();
        LoginActivity page = start(LoginActivity.class);
        MainScreenTest.loginOnPage(page, user, password);
        return page;
    }

    /** The screen that the activity started last, created from its intent. */
    static <T extends Activity> T opened(Activity activity, Class<T> screen) {
        // Fails when the next started screen is of another class, before building it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Builds the screen with no intent extras and runs it through to resumed.
     */
    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Sets the text directly, which fires the view's text watchers as typing would.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Asserting enabled first makes a disabled button fail the test instead of ignoring the click.
     */
    static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).isEnabled());
        screen.findViewById(id).performClick();
    }

    /**
     * Presses confirm on whichever dialog opened last.
     */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** Picks a 40x30 picture from the album as the system picker would hand it back. */
    static void pickPicture(Activity screen, int openerId) throws Exception {
        // Granting these up front lets the picker dialog open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(openerId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // The album option must have started a GET_CONTENT request for a result.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers that request with a file URI for the freshly written 40x30 PNG.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Runs pending main-thread work so a queued toast is shown, then returns the latest toast's
     * text, possibly one shown earlier.
     */
    static String toast() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills the three fields without submitting.
     */
    private static void changePassword(ChangePwdActivity screen, String old, String pwd, String confirm) {
        type(screen, R.id.edit_old_pwd, old);
        type(screen, R.id.edit_new_pwd, pwd);
        type(screen, R.id.edit_confirm_pwd, confirm);
    }

    /**
     * Change password: local checks, the server's check of the old password, and the new password
     * taking effect.
     */
    @Test
    public void changePasswordAfterThePageLoginChecksTheEntriesTheServerChecksTheOldOneThenTheNextLoginTakesTheNewOne() throws Exception {
        pageLogin("liming", "123456");
        ChangePwdActivity screen = start(ChangePwdActivity.class);
        // A five-character new password leaves the submit button disabled.
        changePassword(screen, "123456", "abc12", "abc12");
        assertFalse(screen.findViewById(R.id.tv_sure).isEnabled());
        // Entries valid locally but with a wrong old password reach the server, which refuses.
        changePassword(screen, "654321", "abc123", "abc123");
        click(screen, R.id.tv_sure);
        idleUntil(() -> "原密码错误".equals(toast())); // the server's refusal
        // Seven digits pass the length rule but fail the digits-only rule.
        changePassword(screen, "123456", "1234567", "1234567");
        click(screen, R.id.tv_sure);
        assertEquals(AppUtils.getStringById(R.string.kk_pwd_cant_pure_num), toast());
        changePassword(screen, "123456", "abc123", "abc124");
        click(screen, R.id.tv_sure);
        assertEquals(AppUtils.getStringById(R.string.kk_pwd_not_equals), toast());

        // Success stores the new password although the page login stored none, and the server
        // rejects the old one from then on.
        changePassword(screen, "123456", "abc123", "abc123");
        click(screen, R.id.tv_sure);
        idleUntil(screen::isFinishing);
        assertEquals(AppUtils.getStringById(R.string.kk_fixed_success), toast());
        assertEquals("abc123", UserSession.getInstance().getLoginPwd());
        assertEquals("用户名或密码错误", login("liming", "123456"));
        assertEquals("ok", login("liming", "abc123"));
    }

    /**
     * First-login password screen: shown over the main screen, skippable, gone once set.
     */
    @Test
    public void firstLoginPasswordShowsOverTheMainScreenAfterThePageLoginUntilSetNotWhenSkipped() throws Exception {
        LoginActivity page = pageLogin("zhangsan", "123456");
        // opened takes the password screen's intent, and the next intent names the main screen, so
        // both were started.
        ModifyOriPasswordActivity screen = opened(page, ModifyOriPasswordActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Skipping only closes the screen; nothing changes on the server, so the next login shows
        // it again.
        click(screen, R.id.next);
        assertTrue(screen.isFinishing());

        screen = opened(pageLogin("zhangsan", "123456"), ModifyOriPasswordActivity.class);
        type(screen, R.id.pwd1, "xyz789");
        type(screen, R.id.pwd2, "xyz789");
        click(screen, R.id.confirm);
        idleUntil(screen::isFinishing);
        assertEquals("xyz789", UserSession.getInstance().getLoginPwd());
        // With the password set, the next intent after login is the main screen.
        page = pageLogin("zhangsan", "xyz789"); // set: the main screen alone
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Write-off: agreement, password check on the server, then logout; and a session whose account
     * was written off elsewhere.
     */
    @Test
    public void writeOffGoesFromTheAgreementToTheServerAndThenToLogin() throws Exception {
        assertEquals("ok", login("zhaoliu", "123456"));
        // The token is kept to bring this session back after the account is gone.
        String token = UserSession.getInstance().getLoginToken();
        WrittenOffAgreementActivity agreement = start(WrittenOffAgreementActivity.class);
        click(agreement, R.id.agree);
        Intent next = shadowOf(agreement).getNextStartedActivity();
        WrittenOffActivity screen = Robolectric.buildActivity(WrittenOffActivity.class, next).setup().get();
        type(screen, R.id.pwd, "654321");
        click(screen, R.id.commit);
        confirmDialog();
        // The server refuses the wrong password after the confirm dialog.
        idleUntil(() -> "密码错误".equals(toast()));
        type(screen, R.id.pwd, "123456");
        click(screen, R.id.commit);
        confirmDialog();
        idleUntil(screen::isFinishing);
        assertEquals(AppUtils.getStringById(R.string.kk_written_off_success), toast());
        assertTrue(UserSession.getInstance().getLoginToken().isEmpty());
        // The written-off account can no longer sign in.
        assertEquals("账号已注销", login("zhaoliu", "123456"));

        // Written off elsewhere while this session still holds its token.
        UserSession.getInstance().setLoginToken(token);
        screen = start(WrittenOffActivity.class);
        type(screen, R.id.pwd, "123456");
        click(screen, R.id.commit);
        confirmDialog();
        // Waits for the one-button notice, recognised by its hidden cancel button; confirming it
        // closes the screen and drops the token.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).getVisibility() == android.view.View.GONE);
        confirmDialog();
        assertTrue(screen.isFinishing());
        assertTrue(UserSession.getInstance().getLoginToken().isEmpty());
    }

    /** Commits the code; the screen that opens takes the account and password and binds. */
    private static BindAccountActivity bindWithCode(BindPhoneActivity screen, String code) {
        // The code goes into the screen's edit_pwd field; a code the server accepts opens the
        // account screen.
        type(screen, R.id.edit_pwd, code);
        click(screen, R.id.tv_commit);
        BindAccountActivity account = opened(screen, BindAccountActivity.class);
        type(account, R.id.edit_account, "sunqi");
        type(account, R.id.edit_pwd, "123456");
        click(account, R.id.tv_bind);
        return account;
    }

    /**
     * Bind phone: the agreement link, the number check, the dialog for a number held by another
     * account, the code, and the account bind.
     */
    @Test
    public void bindPhoneAfterThePageLoginChecksTheNumberSendsACodeAndBindsWithItAndTheAccount() throws Exception {
        pageLogin("sunqi", "123456");
        BindPhoneActivity screen = start(BindPhoneActivity.class);
        screen.findViewById(R.id.tv_protocol).performClick();
        assertEquals(H5Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        type(screen, R.id.edit_phone, "12345678901");
        // Next stays disabled until the privacy box is ticked, whatever the number.
        assertFalse(screen.findViewById(R.id.tv_next).isEnabled());
        click(screen, R.id.im_privacy_check);
        click(screen, R.id.tv_next);
        assertEquals(AppUtils.getStringById(R.string.kk_wrong_phone_tip), toast());

        // liming holds this number: the screen asks before the code is sent.
        type(screen, R.id.edit_phone, "13800000003");
        click(screen, R.id.tv_next);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();
        idleUntil(() -> screen.findViewById(R.id.linear_code).getVisibility() == android.view.View.VISIBLE);
        // After sending, the get-code button is disabled.
        assertFalse(screen.findViewById(R.id.tv_get_code).isEnabled());
        // A wrong code still opens the account screen, but the server answers with the code error.
        bindWithCode(screen, "000000");
        idleUntil(() -> "验证码错误".equals(toast()));
        // ServerStandIn.smsCode returns the code the server generated for this number.
        BindAccountActivity account = bindWithCode(screen, ServerStandIn.smsCode("13800000003"));
        idleUntil(account::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // Asking the server afterwards shows the number now belongs to sunqi.
        AtomicReference<SendCodeBack> holder = new AtomicReference<>();
        CommonApi.initRetrofit().checkPhoneRegistered("13800000003", new ResponseCallback<SendCodeBack>() {
            @Override
            public void onSuccess(SendCodeBack data) {
                holder.set(data);
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        idleUntil(() -> holder.get() != null);
        assertEquals("sunqi", holder.get().username);
    }

    /**
     * Profile: a teacher sees role text and no grade row, a student sees name and grade and no
     * role row, and a new avatar is uploaded.
     */
    @Test
    public void profileShowsTheUserAndUploadsANewAvatar() throws Exception {
        assertEquals("ok", login("teacher", "123456"));
        ProfileActivity screen = start(ProfileActivity.class);
        assertEquals("小学数学\n三年级二班", ((TextView) screen.findViewById(R.id.tv_role)).getText().toString());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.linear_grade).getVisibility());

        assertEquals("ok", login("sunqi", "123456"));
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("孙七", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("小学三年级二班", ((TextView) profile.findViewById(R.id.tv_grade)).getText().toString());
        assertEquals(android.view.View.GONE, profile.findViewById(R.id.linear_role).getVisibility());
        // The picked picture is uploaded; success changes the stored portrait to an upload URL.
        pickPicture(profile, R.id.im_header);
        idleUntil(() -> UserSession.getInstance().getPortrait().contains("/files/upload/"));
        String url = UserSession.getInstance().getPortrait();
        // The query is cut off and the file fetched back to prove the server stored a decodable
        // image.
        try (InputStream in = new URL(url.substring(0, url.indexOf('?'))).openStream()) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
        }
    }

    /**
     * Feedback: submit disabled until text exists, a character counter, a picture, and submission.
     */
    @Test
    public void feedbackCountsTheTextAndSubmitsItWithAPicture() throws Exception {
        assertEquals("ok", login("student", "123456"));
        AdviceActivity screen = start(AdviceActivity.class);
        assertFalse(screen.findViewById(R.id.right_text).isEnabled());
        type(screen, R.id.edit, "课程很好");
        // Four characters of the 200 allowed.
        assertEquals("4/200", ((TextView) screen.findViewById(R.id.text_num)).getText().toString());
        pickPicture(screen, R.id.img_add);
        // Adding a picture reveals its delete button.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.img_del).getVisibility());
        type(screen, R.id.contact_edit, "13800000001");
        click(screen, R.id.right_text);
        idleUntil(screen::isFinishing);
        assertEquals(AppUtils.getStringById(R.string.kk_advice_commit_success), toast());
    }

    /**
     * Notification switches: loaded from the server, changed on it, and read back by a new screen.
     */
    @Test
    public void notificationSwitchesAreReadFromAndWrittenToTheServer() throws Exception {
        assertEquals("ok", login("student", "123456"));
        NotifySettingActivity screen = start(NotifySettingActivity.class);
        CompoundButton file = screen.findViewById(R.id.teacher_notify_file_switch);
        // The switch's tag is set once the server's config arrives, so the test waits for it
        // before checking states.
        idleUntil(() -> file.getTag() != null);
        assertFalse(file.isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.system_notify_switch)).isChecked());
        assertEquals(AppUtils.getStringById(R.string.kk_setting_notify_accept_open),
                ((TextView) screen.findViewById(R.id.notify_open)).getText().toString());
        file.performClick();
        // The tap is done when the tag's config reports the status on, after the server answers.
        idleUntil(() -> ((com.kk.common.bean.NotifyConfig) file.getTag()).isNotifyStatus());
        // The accept row opens the system's notification settings for the app.
        click(screen, R.id.linear_accept);
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(screen).getNextStartedActivity().getAction());

        // A fresh screen reads the switch back as on, proving the change reached the server.
        NotifySettingActivity again = start(NotifySettingActivity.class);
        CompoundButton fileAgain = again.findViewById(R.id.teacher_notify_file_switch);
        idleUntil(() -> fileAgain.getTag() != null);
        assertTrue(fileAgain.isChecked());
    }
}
