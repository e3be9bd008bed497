/*
 * Stores login data and settings in preferences through PreferenceHelper and exposes them through
 * one lazily created instance. Plain values are read from and written to preferences on every
 * call, so nothing else is cached; only the user object is held in memory, parsed from JSON once
 * when the instance is made. saveUser keeps memory and preferences in step, and every setter of a
 * user field goes through it, so the change survives a restart. logout ends the session by
 * blanking the token and password and storing a null user.
 */
package com.kk.common;

import android.text.TextUtils;

import app.room.RoomApp;
import app.util.PreferenceHelper;

import com.google.gson.Gson;
import com.kk.common.bean.User;

/**
 * The main app's session, kept in the app's preferences. Getters whose values go out as request
 * headers return "" instead of null.
 */
public class UserSession {

    /**
     * Renaming a key leaves values saved under the old name unread.
     */
    private static final String loginTokenKey = "login_token";
    private static final String loginNameKey = "login_name";
    private static final String loginPwdKey = "login_pwd";
    private static final String userKey = "login_user";
    private static final String domainKey = "domain";
    private static final String clientIdKey = "client_id";
    private static final String serverModeKey = "server_mode";
    private static final String privacyVersionKey = "privacy_version";
    private static final String permissionAgreedKey = "permission_agreed";
    private static final String playIn4gKey = "play_in_4g";

    private static UserSession instance;

    private User user;

    /**
     * synchronized keeps two threads from each building an instance and parsing the stored user
     * twice.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private UserSession() {
        // An empty string, which saveUser(null) writes on logout, leaves user null, so every user
        // getter falls back to its default.
        String json = prefs().getString(userKey);
        if (!TextUtils.isEmpty(json)) {
            user = new Gson().fromJson(json, User.class);
        }
    }

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance();
    }

    public String getLoginToken() {
        return prefs().getString(loginTokenKey);
    }

    public void setLoginToken(String token) {
        prefs().putString(loginTokenKey, token);
    }

    public String getLoginName() {
        return prefs().getString(loginNameKey);
    }

    public void setLoginName(String name) {
        prefs().putString(loginNameKey, name);
    }

    public String getLoginPwd() {
        return prefs().getString(loginPwdKey);
    }

    public void setLoginPwd(String pwd) {
        prefs().putString(loginPwdKey, pwd);
    }

    public String getDomain() {
        return prefs().getString(domainKey);
    }

    public void setDomain(String domain) {
        prefs().putString(domainKey, domain);
    }

    public boolean isEduyunDomain() {
        return "eduyun".equals(getDomain());
    }

    public String getClientId() {
        return prefs().getString(clientIdKey);
    }

    public void setClientId(String clientId) {
        prefs().putString(clientIdKey, clientId);
    }

    public int getServerMode() {
        // 0 when no mode was ever stored.
        return prefs().getIntWithDefault(serverModeKey, 0);
    }

    public void setServerMode(int mode) {
        prefs().putInt(serverModeKey, mode);
    }

    public boolean isPrivacyUnagreed() {
        // A new install has 0 stored and so counts as unagreed; with version code 12 and a stored
        // 11 the result stays true until setAgreePrivacyVersion(12), and if the package lookup
        // fails the code is 0 and the result is false.
        return prefs().getIntWithDefault(privacyVersionKey, 0) < AppUtils.getVersionCode();
    }

    public void setAgreePrivacyVersion(int versionCode) {
        prefs().putInt(privacyVersionKey, versionCode);
    }

    public boolean isPermissionAgreed() {
        return prefs().getBoolean(permissionAgreedKey);
    }

    public void setPermissionAgreed(boolean agreed) {
        prefs().putBoolean(permissionAgreedKey, agreed);
    }

    public boolean isPlayIn4gAllowed() {
        return prefs().getBoolean(playIn4gKey);
    }

    public void setPlayIn4gAllowed(boolean allowed) {
        prefs().putBoolean(playIn4gKey, allowed);
    }

    // ===== the logged-in user =====

    public void saveUser(User user) {
        this.user = user;
        // A null user is written as "", the same value the constructor treats as no user.
        prefs().putString(userKey, user == null ? "" : new Gson().toJson(user));
    }

    public long getUserId() {
        // 0 stands for no signed-in user.
        return user == null ? 0 : user.id;
    }

    public boolean isTeacher() {
        // A user counts as a teacher only by having teacherVo; studentVo is not checked here.
        return user != null && user.teacherVo != null;
    }

    public String getPersonName() {
        return user == null ? "" : user.personName;
    }

    public String getPortrait() {
        return user == null ? "" : user.avatar;
    }

    public void setPortrait(String url) {
        // Without a user the call does nothing; with one, the whole user is saved again, not just
        // the avatar.
        if (user != null) {
            user.avatar = url;
            saveUser(user);
        }
    }

    public int getJoinedCount() {
        return user == null ? 0 : user.joinedCount;
    }

    public void setPassModified(boolean modified) {
        if (user != null) {
            user.passModified = modified;
            saveUser(user);
        }
    }

    public String getSchoolName() {
        if (user == null) {
            return "";
        }
        // A teacher's school takes precedence; a student's school is used otherwise, and "" when
        // neither part exists.
        if (user.teacherVo != null) {
            return user.teacherVo.schoolName;
        }
        return user.studentVo == null ? "" : user.studentVo.schoolName;
    }

    public String getSectionName() {
        return user == null || user.studentVo == null ? "" : user.studentVo.sectionName;
    }

    public String getClassName() {
        return user == null || user.studentVo == null ? "" : user.studentVo.className;
    }

    public String getTeachInfo() {
        return user == null || user.teacherVo == null ? "" : user.teacherVo.teachInfo;
    }

    /**
     * Hands the login name to the class room SDK, which reports crashes under it.
     */
    public void notifyLoginName() {
        RoomApp.setMode(getLoginName());
    }

    /**
     * Forgets the token, the password and the user; the login name stays for the next login.
     */
    public void logout() {
        setLoginToken("");
        setLoginPwd("");
        saveUser(null);
    }
}
