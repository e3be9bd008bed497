/*
 * Caches the signed-in user's session and a set of device and UI settings in memory, and most
 * setters also write the new value to PreferenceHelper. The single instance loads every persisted
 * value once in its constructor, so getters only read fields and never see later changes made
 * directly to the preferences. userIdText, userType and starCount live only in memory and reset on
 * each process start. Only setLastCrash calls commit; the other setters just put their values.
 */
package app.util2;

import android.text.TextUtils;

import app.webtools.PreferenceHelper;

import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.http.ServerConfig;

/**
 * 用户会话缓存和持久化.
 */
public class UserSession {

    private static UserSession instance;
    private static final String clearVersionKey = "clear_version";
    private static final String devicesUuidKey = "devices_uuid";
    private static final String avatarNameKey = "avatar_name";
    private static final String mobileModelKey = "key_mobile_model";

    private static final String usernameKey = "key_username";
    private static final String selfNameKey = "key_self_name";
    private static final String userIdKey = "key_user_id";
    private static final String userTypeKey = "key_user_type";
    private static final String identityKey = "key_identity";

    private static final String userTokenKey = "key_user_token";
    private static final String imUidKey = "key_im_uid";
    private static final String portraitKey = "key_portrait";
    private static final String loginNameKey = "key_login_name";
    private static final String loginTokenKey = "key_login_token";
    private static final String loginRoomIdKey = "key_login_roomId";
    private static final String showErrorLogKey = "key_show_error_log";
    private static final String starCountKey = "key_star_count";
    private static final String serverModeKey = "key_server_mode";
    private static final String eyeShadowKey = "key_eye_shadow";
    private static final String boardHeightKey = "key_board_height";
    private static final String lastCrashKey = "key_last_is_crash";

    private boolean clearVersion;
    private String devicesUuid;
    private String avatarName;
    private String mobileModel;

    private String userIdText;
    private String username;
    private int userId;
    private int userType;

    private String userToken;
    private String imUid;
    private String portrait;
    private String loginName;
    private String loginToken;

    private String loginRoomId;
    private boolean showErrorLog;
    private int starCount;
    private int serverMode;
    private boolean eyeShadow;
    private int boardHeight;
    private boolean lastCrash;


    private UserSession() {
        loadPreferences();
    }

    /**
     * The first call does all the preference reads through the constructor; later calls return the
     * cached instance.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    private void loadPreferences() {
        // devicesUuid, username and userToken default to an empty string; the other strings take
        // whatever the one-argument getString returns for a missing key.
        devicesUuid = PreferenceHelper.getInstance().getString(devicesUuidKey, "");
        clearVersion = PreferenceHelper.getInstance().getBoolean(clearVersionKey);
        avatarName = PreferenceHelper.getInstance().getString(avatarNameKey);
        imUid = PreferenceHelper.getInstance().getString(imUidKey);
        boardHeight = PreferenceHelper.getInstance().getInt(boardHeightKey);

        username = PreferenceHelper.getInstance().getString(usernameKey, "");
        userId = PreferenceHelper.getInstance().getInt(userIdKey);
        userToken = PreferenceHelper.getInstance().getString(userTokenKey, "");
        portrait = PreferenceHelper.getInstance().getString(portraitKey);
        loginName = PreferenceHelper.getInstance().getString(loginNameKey);
        loginToken = PreferenceHelper.getInstance().getString(loginTokenKey);
        loginRoomId = PreferenceHelper.getInstance().getString(loginRoomIdKey);
        showErrorLog = PreferenceHelper.getInstance().getBoolean(showErrorLogKey);

        // When nothing is stored, serverMode falls back to ServerConfig's current environment;
        // once setServerMode saves a value, that value wins on every later start.
        serverMode = PreferenceHelper.getInstance().getInt(serverModeKey, ServerConfig.getEnvironment());
        mobileModel = PreferenceHelper.getInstance().getString(mobileModelKey);
        eyeShadow = PreferenceHelper.getInstance().getBoolean(eyeShadowKey);
        lastCrash = PreferenceHelper.getInstance().getBoolean(lastCrashKey);
    }

    /**
     * Logs the user out in place: token, id, name and portrait are overwritten in storage, and
     * star count and userIdText in memory. Login name, login token, room id, imUid and userType
     * are kept.
     */
    public void clear() {
        setUserToken("");
        setUserId(0);
        setUsername("");
        setStarCount(0);
        setPortrait("");
        userIdText = "";
    }

    public void setClearVersion(boolean clearVersion) {
        this.clearVersion = clearVersion;
        PreferenceHelper.getInstance().putBoolean(clearVersionKey, clearVersion);
    }

    public boolean isClearVersion() {
        return clearVersion;
    }

    public String getDevicesUuid() {
        return devicesUuid;
    }

    public void setDevicesUuid(String deviceUuid) {
        this.devicesUuid = deviceUuid;
        PreferenceHelper.getInstance().putString(devicesUuidKey, devicesUuid);
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
        PreferenceHelper.getInstance().putString(avatarNameKey, avatarName);
    }

    /**
     * Memory only; it starts null on each run and is the user id StatTracker attaches to events.
     */
    public void setUserIdText(String userIdText) {
        this.userIdText = userIdText;
    }

    public String getUserIdText() {
        return userIdText;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String name) {
        this.username = name;
        PreferenceHelper.getInstance().putString(usernameKey, name);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int uid) {
        userId = uid;
        PreferenceHelper.getInstance().putInt(userIdKey, userId);
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        PreferenceHelper.getInstance().putString(userTokenKey, userToken);
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Not persisted, so isTeacher returns false after a restart until updateUser or this setter
     * runs again.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * 是否教师
     */
    public boolean isTeacher() {
        // Compared against the identity value that updateUser copies into userType.
        return userType == 3;
    }

    public String getImUid() {
        return imUid;
    }

    public void setImUid(String imUid) {
        this.imUid = imUid;
        PreferenceHelper.getInstance().putString(imUidKey, imUid);
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
        PreferenceHelper.getInstance().putString(portraitKey, portrait);
    }

    public int getStarCount() {
        return starCount;
    }

    /**
     * Memory only, so the count reads 0 after every restart and after clear.
     */
    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public int getBoardHeight() {
        return boardHeight;
    }

    public void setBoardHeight(int boardHeight) {
        this.boardHeight = boardHeight;
        PreferenceHelper.getInstance().putInt(boardHeightKey, boardHeight);
    }

    /**
     * A null user is ignored. Otherwise every field is passed on unfiltered, so unlike the login
     * setters below, an empty or null nickname, token or portrait replaces the stored value.
     */
    public void updateUser(KCUser user) {
        if(user == null) return;

        setUserToken(user.token);
        setUserId(user.userId);
        setUsername(user.nickname);
        setUserType(user.identity);
        setPortrait(user.portrait);
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * A null or empty value is ignored, so the previous login name stays in memory and in storage;
     * login token and room id follow the same rule.
     */
    public void setLoginName(String loginName) {
        if (!TextUtils.isEmpty(loginName)) {
            this.loginName = loginName;
            PreferenceHelper.getInstance().putString(loginNameKey, loginName);
        }
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        if (!TextUtils.isEmpty(loginToken)) {
            this.loginToken = loginToken;
            PreferenceHelper.getInstance().putString(loginTokenKey, loginToken);
        }
    }

    public String getLoginRoomId() {
        return loginRoomId;
    }

    public void setLoginRoomId(String loginRoomId) {
        if (!TextUtils.isEmpty(loginRoomId)) {
            this.loginRoomId = loginRoomId;
            PreferenceHelper.getInstance().putString(loginRoomIdKey, loginRoomId);
        }
    }

    public boolean isShowErrorLog() {
        return showErrorLog;
    }

    public void setShowErrorLog(boolean showErrorLog) {
        this.showErrorLog = showErrorLog;
        PreferenceHelper.getInstance().putBoolean(showErrorLogKey, showErrorLog);
    }

    public int getServerMode() {
        return serverMode;
    }

    public void setServerMode(int mode) {
        this.serverMode = mode;
        PreferenceHelper.getInstance().putInt(serverModeKey, mode);
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
        PreferenceHelper.getInstance().putString(mobileModelKey, mobileModel);
    }

    public boolean isEyeShadow() {
        return eyeShadow;
    }

    public void setEyeShadow(boolean eyeShadow) {
        this.eyeShadow = eyeShadow;
        PreferenceHelper.getInstance().putBoolean(eyeShadowKey, eyeShadow);
    }

    public boolean isLastCrash() {
        return lastCrash;
    }

    /**
     * The only setter that commits at once, so the value is stored even when Bugly's crash
     * callback in BaseApp2 calls it during a crash.
     */
    public void setLastCrash(boolean lastCrash) {
        this.lastCrash = lastCrash;
        PreferenceHelper.getInstance().putBoolean(lastCrashKey, lastCrash);
        PreferenceHelper.getInstance().commit();
    }
}
