/*
 * Wraps each login or registration request of CommonApi so that, on success, the returned session
 * data is saved into UserSession before the caller's callback runs. Each public entry first checks
 * its required strings with TextUtils.isEmpty. When one is empty it returns without ever calling
 * back, so callers must not wait on the callback in that case. Request failures are forwarded
 * unchanged. Only the password login also reports success and failure events through EventTracker,
 * and loginWithFetchedKey chains two requests: it fetches a key, then logs in by ticket with it.
 */
package com.bratera;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.kk.common.UserSession;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

public class LoginHelper {

    /**
     * Saves the token and the user first, then the username, password and domain only when they
     * are present. A null data writes nothing, and an empty password leaves any stored password in
     * place.
     */
    public static void saveLoginState(LoginBack data, String passWord) {
        if (data != null) {
            UserSession.getInstance().setLoginToken(data.loginToken);
            UserSession.getInstance().saveUser(data.userVo);
            if (data.userVo != null) {
                UserSession.getInstance().setLoginName(data.userVo.username);
            }
            if (!TextUtils.isEmpty(passWord)) {
                UserSession.getInstance().setLoginPwd(passWord);
            }
            if (data.orgVo != null) {
                UserSession.getInstance().setDomain(data.orgVo.domain);
            }
        }
    }


    public static void loginWithPassword(final String account, final String password, final ResponseCallback<LoginBack> l) {

        // Missing input returns silently; neither onSuccess nor onFailure is called.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }

        CommonApi.initRetrofit().loginByPassword(account, password, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(LoginBack data) {
                // The session is saved before the caller's callback, so code run from onSuccess
                // already sees the new session. The success event is sent afterwards, so it
                // carries the new user id.
                saveLoginState(data, password);
                if (l != null)
                    l.onSuccess(data);
                EventTracker.trackEventWithCurrentUser(EventTracker.LOGIN_SUCCESS_EVENT);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                if (l != null) {
                    l.onFailure(errorCode, msg);
                }
                // On failure no session user exists, so the event is tagged with the typed account
                // instead.
                EventTracker.trackEventWithUserId(EventTracker.LOGIN_FAIL_EVENT, account);
            }
        });
    }

    public static void loginWithFetchedKey(final String account, final String orgName, final ResponseCallback<LoginBack> l) {

        if (TextUtils.isEmpty(account)) {
            return;
        }

        CommonApi.initRetrofit().checkLogin(new ResponseCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object key) {
                // The result of checkLogin must be a String ticket. It is passed with the account
                // and organisation name to loginByTicket, which starts the second request.
                CommonApi.initRetrofit().loginByTicket(account, (String)key, orgName, new ResponseCallback<LoginBack>() {
                    @Override
                    public void onSuccess(LoginBack data) {
                        // A ticket login has no password to keep; the empty string makes
                        // saveLoginState skip setLoginPwd.
                        saveLoginState(data, "");
                        if (l != null)
                            l.onSuccess(data);
                    }

                    @Override
                    public void onFailure(String errorCode, String msg) {
                        if (l != null)
                            l.onFailure(errorCode, msg);
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                // A failure at the key step ends the flow, and no ticket login is tried.
                if (l != null) {
                    l.onFailure(errorCode, msg);
                }
            }
        });
    }

    public static void loginWithPhoneCode(final String realName, final String account, final String password, final String phoneNum, final ResponseCallback<LoginBack> l) {

        // All four fields are required before the phone registration request is made.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(account)
                || TextUtils.isEmpty(password) || TextUtils.isEmpty(phoneNum)) {
            return;
        }

        CommonApi.initRetrofit().registerByPhone(realName, account, password, phoneNum, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                saveLoginState(data, account);
                if (l != null)
                    l.onSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                if (l != null) {
                    l.onFailure(errorCode, msg);
                }
            }
        });
    }

    public static void loginWithVerifyCode(String phoneNum, String code, ResponseCallback<LoginBack> l) {

        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(code)) {
            return;
        }

        CommonApi.initRetrofit().loginBySms(phoneNum, code, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                // An SMS login has no password to keep, so the empty string leaves any stored
                // password untouched.
                saveLoginState(data, "");
                if (l != null)
                    l.onSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                if (l != null) {
                    l.onFailure(errorCode, msg);
                }
            }
        });
    }

    public static void loginWithFullCredentials(String realName, String account, String orgName, String password,
                                                String phoneNum, ResponseCallback<LoginBack> l) {

        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(account)
                || TextUtils.isEmpty(orgName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(phoneNum)) {
            return;
        }

        // Note the argument order: phoneNum is passed before orgName here, unlike in this method's
        // parameter list.
        CommonApi.initRetrofit().registerByOpenPlatform(realName, account, phoneNum, orgName, password, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                saveLoginState(data, account);
                if (l != null)
                    l.onSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                if (l != null) {
                    l.onFailure(errorCode, msg);
                }
            }
        });
    }

    public static void loginWithSecureToken(String account, String orgName, String id_tk, ResponseCallback<LoginBack> l) {

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(orgName) || TextUtils.isEmpty(id_tk)) {
            return;
        }

        // id_tk is passed first to loginByOpenPlatform, ahead of the account and organisation
        // name.
        CommonApi.initRetrofit().loginByOpenPlatform(id_tk, account, orgName, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                saveLoginState(data, "");
                if (l != null)
                    l.onSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                if (l != null) {
                    l.onFailure(errorCode, msg);
                }
            }
        });
    }

    public static void bindOpenPlatformLogin(String realName, String account, String orgName, String password,
                                                String phoneNum, ResponseCallback<LoginBack> l) {
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(account)
                || TextUtils.isEmpty(orgName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(phoneNum)) {
            return;
        }

        // Uses the same argument order as registerByOpenPlatform, with phoneNum before orgName.
        CommonApi.initRetrofit().bindOpenPlatform(realName, account, phoneNum, orgName, password, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                saveLoginState(data, account);
                if (l != null)
                    l.onSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                if (l != null) {
                    l.onFailure(errorCode, msg);
                }
            }
        });
    }

    public static void loginWithSecureCode(String account, String orgName, String id_tk, ResponseCallback<LoginBack> l) {

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(orgName) || TextUtils.isEmpty(id_tk)) {
            return;
        }

        // Differs from loginWithSecureToken only in calling loginByOpenId.
        CommonApi.initRetrofit().loginByOpenId(id_tk, account, orgName, new ResponseCallback<LoginBack>() {
            @Override
            public void onSuccess(@NonNull LoginBack data) {
                saveLoginState(data, "");
                if (l != null)
                    l.onSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                if (l != null) {
                    l.onFailure(errorCode, msg);
                }
            }
        });
    }

}
