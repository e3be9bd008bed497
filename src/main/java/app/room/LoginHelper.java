/*
 * Validates the login input, shows a blocking progress dialog and asks ApiManager to join a room.
 * The callback then either stores the returned KCUser in UserSession and opens the live room
 * screen, or maps the failure to a toast. The progress dialog is created once per helper and
 * reused across calls, and each exit path of the request closes it through dismissLoading. After a
 * successful join, a second request fetches the room point count without delaying the screen
 * launch.
 */
package app.room;

import android.content.Context;
import android.text.TextUtils;

import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.StatTracker;
import app.util2.UserSession;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;
import com.kk.opencommon.widget.CustomerProgressDialog;
import com.kk.room.openlive.room.LiveActivity;
import com.kk.room.openlive.room.pad.LiveRoomPadActivity;

/**
 * 登录逻辑类
 *
 */
public class LoginHelper {

    public static final String TAG = "LoginHelper";
    /**
     * Used both to build the progress dialog and as the launch context for the room activity.
     */
    private Context context;
    /**
     * Created lazily on the first login that passes validation, then kept for later calls.
     */
    private CustomerProgressDialog loadingDialog;

    public LoginHelper(Context context) {
        this.context = context;
    }

    /**
     * @param token    token
     * @param roomId   房间id
     * @param userId   用户id
     * @param nickname 用户昵称
     * @param header   用户头像
     */
    public void login(final String token, final int roomId, final String userId, final String nickname,
                      final String header) {
        // A missing user id or token ends the call before any dialog or request; the log records
        // only whether the token is empty, not its value.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            Logger.logError(TAG,"params wrong userId = " + userId + ", token empty = " + TextUtils.isEmpty(token));
            return;
        }

        // An offline device gets a toast and no request, so the dialog is never shown in this
        // case.
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showShortToast(R.string.op_current_no_network);
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new CustomerProgressDialog(context);
            loadingDialog.setMessage(AppUtils.getStringById(R.string.kk_logining));
            // Not cancelable, so the user cannot back out while the join request runs; only
            // dismissLoading closes it.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        // The user id is stored in the session before the request, so it stays set even if the
        // join later fails.
        UserSession.getInstance().setUserIdText(userId);

        ApiManager.getInstance().joinRoom(token, roomId, userId, nickname, header,
                new HttpCallback<KCUser>() {
                    @Override
                    public void onSuccess(KCUser result) {
                        // A null result only closes the dialog: no toast, no session change and no
                        // room is opened.
                        if (result != null) {
                            Logger.logInfo(TAG,"exchange token success");
                            // A result whose identity is 4 stops here with a toast, before the
                            // session is updated, so that user never reaches the room screen.
                            if (result.identity == 4) {
                                AppUtils.showShortToast(R.string.op_assist_sign_in_pc);
                                dismissLoading();
                                return;
                            }
                            // The session is updated first, so it already holds the joined user
                            // when the room activity starts.
                            UserSession.getInstance().updateUser(result);
                            // Fire-and-forget: the point count arrives later through its own
                            // callback and does not hold up the launch.
                            fetchUser(roomId);
                            dismissLoading();

                            // Large screens get the pad activity and other screens get the phone
                            // one; both receive the same room id.
                            if (AppUtils.isLargeScreen()) {
                                LiveRoomPadActivity.start(context, roomId);
                            } else {
                                LiveActivity.start(context, roomId);
                            }
                        } else {
                            dismissLoading();
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Codes are checked before messages, so a known code wins even if the
                        // message also matches; anything unmatched falls through to the generic
                        // network toast.
                        if ("40000024".equals(code)) {
                            // token 错误
                            AppUtils.showShortToast(R.string.op_wrong_token_cant_in);
                        } else if ("40012101".equals(code)) {
                            AppUtils.showShortToast(R.string.op_room_invalid_cant_in);
                        } else if ("40012103".equals(code)) {
                            AppUtils.showShortToast(R.string.op_class_not_start_cant_in);
                        } else if ("classroom state incorrect".equals(msg)) {
                            //课程已结束
                            AppUtils.showShortToast(R.string.op_class_over_cant_in);
                        } else if ("classroom deny login".equals(msg)) {
                            AppUtils.showShortToast(R.string.op_limited_cant_in);
                        } else {
                            AppUtils.showShortToast(R.string.op_network_wrong_cant_in);
                        }
                        // Every error branch picks its toast first, then logs, closes the dialog
                        // and tracks the failure.
                        Logger.logError(TAG,"exchangeToken fail code = " + code + ", msg = " + msg);
                        dismissLoading();
                        StatTracker.trackEventWithDevice("enterclass_fail");
                    }
                });
    }

    private void dismissLoading() {
        // Does nothing when no dialog was created or it is already hidden.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Stores the room's point count as the session star count; a null value or a failed request
     * leaves the previous count unchanged.
     */
    private void fetchUser(int roomId) {
        ApiManager.getInstance().getRoomPoint(roomId, new HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (integer != null) {
                    UserSession.getInstance().setStarCount(integer);
                }
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }
}
