/*
 * Bridges a room WebView page and native code in both directions. Native-to-page calls from the
 * RoomActionListener methods build a javascript:window.WBSDK.* string, quote string and JSON
 * arguments with surroundSingleMark, and send it through callWebApi. Page-to-native messages
 * arrive as JSON with key and value fields on the AndroidJS interface, where WebCall.onMessage
 * parses the value and forwards it to the single RoomWebCallback set by setWebCallback.
 * getUserInfo is the one request and reply pair: it stores a callback that a later userInfo
 * message invokes. WebCall also keeps the last question type and a self-muted flag across
 * messages, and these change how later answer-list and mute messages are reported.
 */
package com.kk.room.openlive.room;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.util2.Logger;
import app.util2.UserSession;
import app.util2.WebViewController;

import app.callback.Callback2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kk.opencommon.bean.KCUser;
import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.bean.RoomStatus;
import com.kk.ronglib.rongyun.AskMessage;
import com.kk.room.openlive.bean.Star;
import com.kk.room.openlive.bean.UserInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * WebView 与 SDK 交互的类，WebView所有命令与交互都由此类传输
 */
@NBSInstrumented
public class RoomWeb extends WebViewController implements RoomActionListener {

    public static final String TAG = "RoomWeb";
    /**
     * Receiver for every parsed page message; while it is null, onMessage discards all messages.
     */
    public RoomWebCallback mCallback;
    /**
     * Holds only the latest getUserInfo callback; it is not cleared after a reply, so later
     * userInfo messages also reach it until releaseUserInfoCallback or onDestroy runs.
     */
    private Callback2<KCUser> mUserInfoCallback;

    /**
     * SDK level read once at construction; callWebApi compares it with KITKAT (API 19) to choose
     * how scripts are run.
     */
    final int version = Build.VERSION.SDK_INT;


    public RoomWeb(Context context, WebView webView) {
        super(context, webView);
        // 为web添加JS交互接口
        mWebView.addJavascriptInterface(new WebCall(), "AndroidJS");
    }

    @Override
    public void setToolColor(int color) {
        // Numbers are inlined as decimal text, so an opaque red ARGB value 0xFFFF0000 is sent as
        // setToolColor(-65536).
        String api = "javascript:window.WBSDK.setToolColor(" + color + ")";
        callWebApi(api);
    }

    @Override
    public void setPensize(int pensize) {
        // Pen size is passed unquoted, so the page receives it as a JS number.
        String api = "javascript:window.WBSDK.setPensize(" + pensize + ")";
        callWebApi(api);
    }

    @Override
    public void enterRoom(UserInfo info) {
        // A null info sends nothing to the page.
        if (info != null) {
            Gson gson = new Gson();
            // The Gson JSON is wrapped as a single-quoted JS string literal, so the page receives
            // text to parse rather than an object.
            String api = "javascript:window.WBSDK.enterRoom(" + surroundSingleMark(gson.toJson(info)) + ")";
            callWebApi(api);
        }
    }

    @Override
    public void handUp(int status, boolean nativeDoing) {
        // The boolean becomes 1 or 0: handUp(2, true) sends window.WBSDK.handUp(2,1).
        String api = "javascript:window.WBSDK.handUp(" + status + "," + (nativeDoing ? 1 : 0) + ")";
        callWebApi(api);
    }

    @Override
    public void postAnswer(String optOrder) {
        // The JS method name postAnwser must match the page's WBSDK API exactly; the option order
        // goes as an escaped string.
        String api = "javascript:window.WBSDK.postAnwser(" + surroundSingleMark(optOrder) + ")";
        callWebApi(api);
    }

    @Override
    public void postRollcall() {
        String api = "javascript:window.WBSDK.postRollcall()";
        callWebApi(api);
    }

    @Override
    public void setUnZipUrl(String sid, String unzipDir, int percent, String error) {
        // Builds the unzip progress payload; optional parts are left out rather than sent empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", sid);
            if (!TextUtils.isEmpty(unzipDir)) {
                String url = "file://" + unzipDir;
                jsonObject.put("url", url);
            }
            // Zero or negative progress is omitted, so the page sees no percent key.
            if (percent > 0) {
                jsonObject.put("percent", percent);
            }
            // With org.json, putting a null value removes the key, so a null error leaves no error
            // field in the payload.
            jsonObject.put("error", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For sid a, directory /d, percent 40 and a null error, the page receives a quoted JSON
        // string holding only sid, url and percent.
        String api = "javascript:window.WBSDK.setUnZipUrl(" + surroundSingleMark(jsonObject.toString()) + ")";
        callWebApi(api);
    }


    @Override
    public void postUnderstand(int status) {
        String api = "javascript:window.WBSDK.postUnderstand(" + status + ")";
        callWebApi(api);
    }

    @Override
    public void sendFlowerToTeacher(int teacherId) {
        // The teacher id is passed as a JS number.
        String api = "javascript:window.WBSDK.sendFlowerToTeacher(" + teacherId + ")";
        callWebApi(api);
    }

    @Override
    public void againQuestion(String sid) {
        // The question sid goes to the page's sendAgainQuestionMessage as an escaped string.
        String api = "javascript:window.WBSDK.sendAgainQuestionMessage(" + surroundSingleMark(sid) + ")";
        callWebApi(api);
    }

    @Override
    public void askQuestion(String sid) {
        // The question sid goes to the page's sendQuestionChatMessage as an escaped string.
        String api = "javascript:window.WBSDK.sendQuestionChatMessage(" + surroundSingleMark(sid) + ")";
        callWebApi(api);
    }

    @Override
    public void sendAppStatus(String uuid, boolean frontstage, String capturePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The uuid field has the same name as the one read from get_appState messages in
            // onMessage.
            jsonObject.put("uuid", uuid);
            // true maps to app_state frontstage and false to backstage.
            if (frontstage) { //是否前台
                jsonObject.put("app_state", "frontstage"); //前台
            } else {
                jsonObject.put("app_state", "backstage"); //后台
            }
            if (!TextUtils.isEmpty(capturePath)) {// 增加图片的路径
                jsonObject.put("capture_img_path", capturePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = "javascript:window.WBSDK.sendAppState(" + surroundSingleMark(jsonObject.toString()) + ")";
        callWebApi(api);
    }

    /**
     * 让h5重连ws;
     */
    @Override
    public void reConnectWs() {
        String api = "javascript:window.WBSDK.reConnectWs()";
        callWebApi(api);
    }

    /**
     * Drops the stored user info callback; a userInfo reply arriving after this is parsed and
     * discarded.
     */
    public void releaseUserInfoCallback() {
        mUserInfoCallback = null;
    }

    // callbacks
    @Override
    public void getUserInfo(int userId, Callback2<KCUser> callback2) {
        // Replaces any earlier pending callback, so with two overlapping requests the first caller
        // gets no reply and both replies go to the second callback.
        mUserInfoCallback = callback2;
        String api = "javascript:window.WBSDK.getUserInfo(" + userId + ")";
        callWebApi(api);
    }

    ///////////////////////////私有函数 start
    private void callWebApi(String api) {
        // isPageFinished is only logged; the script is sent whether or not the page has finished
        // loading.
        Logger.logInfo(TAG, "callWebApi api => " + api + ", isPageFinished = " + isPageFinished);
        if (!TextUtils.isEmpty(api)) {
            // Before KitKat (API 19) scripts run through loadUrl with the javascript: scheme; from
            // KitKat on evaluateJavascript is used, and the empty callback discards its result.
            if (version < Build.VERSION_CODES.KITKAT) {
                mWebView.loadUrl(api);
            } else {
                mWebView.evaluateJavascript(api, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        }
    }

    /**
     * 给需要传递的字符加单引号
     * 参数一定是string类型
     * 转义反斜杠、单引号和换行，防止参数破坏或注入脚本
     */
    private String surroundSingleMark(String param) {
        // Java string concatenation turns null into the text null, so a null param reaches the
        // page as the four-letter string 'null'.
        if (param == null) {
            return "'" + param + "'";
        }
        // Backslashes must be escaped first; otherwise the backslashes added for quotes and line
        // breaks would be doubled again. Example: it's becomes 'it\'s', and a real line break
        // becomes the two characters \n inside the literal.
        String escaped = param.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        return "'" + escaped + "'";
    }

    @Override
    public void onDestroy() {
        // The superclass cleans up first, then the pending user info callback is dropped so no
        // reply reaches it after destroy.
        super.onDestroy();
        releaseUserInfoCallback();
    }

    public void setWebCallback(RoomWebCallback callback) {
        // Only one receiver is kept; a later call replaces the earlier one.
        mCallback = callback;
    }

    /**
     * webView供web调用的交互类
     */
    @NBSInstrumented
    private class WebCall {
        /**
         * Values of the key field the page sends; onMessage compares them with equals, so spelling
         * and case must match the page exactly, as in questionRespones and anwserLists.
         */
        public static final String KEY_USER_LIST = "userList";
        public static final String KEY_ROOM_STATUS = "roomStats";
        public static final String KEY_USER_ENTER = "userEnter";
        public static final String KEY_USER_LEAVE = "userLeave";
        public static final String KEY_STAGE = "stage";
        public static final String KEY_HAND_CLEAR = "handClear";
        public static final String KEY_QUESTION = "question";
        public static final String KEY_QUESTION_RESPONES = "questionRespones";
        public static final String KEY_ROLLCALL = "rollcall";
        public static final String KEY_CHAT = "chat";
        public static final String KEY_STAR = "star";
        public static final String KEY_HAND_UP = "handUp";
        public static final String KEY_HAND_DOWN = "handDown";
        public static final String KEY_STAR_LIST = "starList";
        public static final String KEY_FILE_TYPE = "fileType";
        public static final String KEY_REENTER = "reEnter";
        public static final String KEY_ZIP_PATH = "zipPath";
        public static final String KEY_FILE_LOAD_STATUS = "fileLoadStatus";
        /**
         * WebSocket连接
         */
        public static final String KEY_WS_CONNECTING = "connecting";
        /**
         * WebSocket连接失败
         */
        public static final String KEY_WS_CONNECTING_FAILED = "connectingFailed";
        /**
         * WebSocket连接成功
         */
        public static final String KEY_WS_CONNECTING_SUCCESS = "connectingSuccess";

        public static final String KEY_MUTE_AUDIO = "audioMute";
        public static final String KEY_MUTED = "muted";
        public static final String KEY_LESSON = "lesson";
        public static final String KEY_ANSWER_LIST = "anwserLists";
        public static final String KEY_USER_INFO = "userInfo";

        public static final String KEY_MUTED_MIC_LIST = "micList";

        public static final String KEY_KICKED = "kicked";
        public static final String KEY_BROAD_KICKED = "broadKicked";
        public static final String KEY_WEB_ERROR_MSG = "webErrorMsg";

        public static final String KEY_UNDERSTAND = "understand";
        public static final String KEY_ADD_FLOWER = "addFlower";

        public static final String KEY_ASK_LIST = "askingLists";
        public static final String KEY_ASKING_QUESTION = "askingQuestion";
        public static final String KEY_ASK_AGAIN = "askingAgain";

        public static final String KEY_WEB_NOT_SUPPORT = "webNotSupport";
        public static final String KEY_WEB_EXIT_ROOM = "exitRoom";

        public static final String KEY_IMG_PIC = "img_path";

        public static final String KEY_MONITOR_REMIND = "monitor_remind";
        public static final String KEY_GET_APPSTATE = "get_appState";


        public static final String KEY_LIVE_UP = "liveUp";
        public static final String KEY_LIVE_DOWN = "liveDown";

        public static final String KEY_DOWN_LIST = "downlist";

        public static final String KEY_NOTICE_MESSAGE = "noticeMessage";

        public static final String KEY_EMPHASIS_PICTURE = "emphasisPicture";

        public static final String KEY_DURATION = "duration";

        public static final String KEY_LIST = "list";
        public static final String KEY_NICK_NAME = "nickname";
        public static final String KEY_OPTION_NUM = "optionNum";
        public static final String KEY_QT = "qt";
        public static final String KEY_SID = "sid";
        public static final String KEY_STATUS = "status";
        public static final String KEY_TO_USERID = "toUserId";
        public static final String KEY_USER_ID = "userId";
        public static final String KEY_UUID = "uuid";


        /**
         * One Gson instance shared by every message on this bridge.
         */
        private Gson gson = new Gson();

        /**
         * Set when a mute message targets the current user and cleared when that user's stage
         * status becomes 0; while it is true, an unmute-all message is not passed on as an audio
         * change.
         */
        private boolean isSelfMutedByTeacher;
        /**
         * Last question type seen; it starts at 1 and persists across messages, because question
         * messages without qt reuse it and answer lists are dropped while it is 3.
         */
        private int mLastQt = 1;

        /**
         * Entry point the page calls through AndroidJS. WebView runs such methods on its own
         * bridge thread, not the main thread, so every RoomWebCallback method below is called on
         * that thread.
         */
        @JavascriptInterface
        public void onMessage(String message) {
            Logger.logInfo(TAG, "message -> " + message);

            // Empty messages, and any message while no receiver is set, are dropped before
            // parsing; this includes userInfo replies.
            if (TextUtils.isEmpty(message) || mCallback == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(message);
                // value is read as text even when the page sends an object, since optString then
                // gives its JSON text, which the branches parse again; a missing key gives an
                // empty string that matches no branch.
                String key = jsonObject.optString("key");
                String value = jsonObject.optString("value");

                if (KEY_USER_LIST.equals(key)) {
                    Type type = new TypeToken<List<KCUser>>() {
                    }.getType();
                    // The TypeToken keeps the KCUser element type, so Gson maps the JSON array
                    // straight into user objects.
                    List<KCUser> users = gson.fromJson(value, type);
                    mCallback.onUserList(users);
                } else if (KEY_ROOM_STATUS.equals(key)) {
                    RoomStatus roomStatus = gson.fromJson(value, RoomStatus.class);
                    mCallback.onRoomStatus(roomStatus);
                } else if (KEY_USER_ENTER.equals(key)) {
                    KCUser user = gson.fromJson(value, KCUser.class);
                    mCallback.onUserEnter(user);
                } else if (KEY_USER_LEAVE.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int userId = subObj.optInt("userId");
                    mCallback.onUserLeave(userId);
                } else if (KEY_LESSON.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int status = subObj.optInt("status");
                    mCallback.onLesson(status);
                } else if (KEY_STAGE.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int userId = subObj.optInt("userId");
                    int status = subObj.optInt("status");
                    mCallback.onStageStatus(userId, status);
                    // Leaving the stage (status 0) clears the current user's teacher-mute flag, so
                    // a later unmute-all is passed on again.
                    if (status == 0 && userId == UserSession.getInstance().getUserId()) {
                        isSelfMutedByTeacher = false;
                    }
                } else if (KEY_HAND_CLEAR.equals(key)) {
                    mCallback.onHandClear();
                } else if (KEY_QUESTION.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int status = subObj.optInt("status");
                    int optionNum = subObj.optInt("optionNum");
                    // qt is optional; when absent the previous value is kept, so a question with
                    // qt 3 followed by one without qt still reports 3.
                    mLastQt = subObj.optInt("qt", mLastQt);
                    List<Integer> userAnswers = null;
                    // Answers are collected only for status 1: other statuses pass null, and
                    // status 1 without an answers array passes an empty list.
                    if (status == 1) {
                        userAnswers = new ArrayList<>();
                        JSONArray answers = subObj.optJSONArray("answers");
                        if (answers != null) {
                            for (int i = 0; i < answers.length(); i++) {
                                int answer = answers.optInt(i);
                                userAnswers.add(answer);
                            }
                        }
                    }
                    mCallback.onQuestion(status, optionNum, userAnswers, mLastQt);
                } else if (KEY_QUESTION_RESPONES.equals(key)) {
                    // This key carries a plain number as value, so it is read from the outer
                    // object instead of being parsed as a sub-object.
                    int questionStatus = jsonObject.optInt("value");
                    mCallback.onQuestionResponse(questionStatus);
                } else if (KEY_ROLLCALL.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int status = subObj.optInt("status");
                    int duration = subObj.optInt("duration");
                    mCallback.onRollcall(status, duration);
                } else if (KEY_CHAT.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int status = subObj.optInt("status");
                    // A missing toUserId is reported as -1.
                    int userId = subObj.optInt("toUserId", -1);
                    mCallback.onChat(status, userId);
                } else if (KEY_STAR.equals(key)) {
                    Star star = gson.fromJson(value, Star.class);
                    mCallback.onStar(star);
                } else if (KEY_STAR_LIST.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    JSONArray toList = subObj.optJSONArray("toList");
                    // Without a toList array no callback is made; each element is turned back into
                    // text and mapped by Gson.
                    if (toList != null) {
                        List<KCUser> userList = new ArrayList<>();
                        for (int i = 0; i < toList.length(); i++) {
                            JSONObject child = toList.optJSONObject(i);
                            KCUser user = gson.fromJson(child.toString(), KCUser.class);
                            userList.add(user);
                        }
                        mCallback.onStarList(userList);
                    }
                } else if (KEY_HAND_UP.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    // The user is built from three fields only; starNum goes into total, and every
                    // other KCUser field keeps its default.
                    KCUser user = new KCUser();
                    user.userId = subObj.optInt("userId");
                    user.nickname = subObj.optString("nickname");
                    user.total = subObj.optInt("starNum");
                    mCallback.onHandUp(user);
                } else if (KEY_HAND_DOWN.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    // Same field mapping as handUp: userId, nickname, and starNum into total.
                    KCUser user = new KCUser();
                    user.userId = subObj.optInt("userId");
                    user.nickname = subObj.optString("nickname");
                    user.total = subObj.optInt("starNum");
                    mCallback.onHandDown(user);
                } else if (KEY_FILE_TYPE.equals(key)) {
                    int isFileType = jsonObject.optInt("value");
                    // Only 0 and 1 are mapped; any other value produces no callback.
                    if (isFileType == 0) {
                        mCallback.onFileType(false);
                    } else if (isFileType == 1) {
                        mCallback.onFileType(true);
                    }
                } else if (KEY_REENTER.equals(key)) {
                    mCallback.onReEnter();
                } else if (KEY_ZIP_PATH.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    String sid = subObj.optString("sid");
                    String zipPath = subObj.optString("zipPath");
                    // needUnzip defaults to true when the page omits it.
                    boolean needUnzip = subObj.optBoolean("needUnzip", true);
                    mCallback.onZipPath(sid, zipPath, needUnzip);
                } else if (KEY_FILE_LOAD_STATUS.equals(key)) {
                    int status = jsonObject.optInt("value");
                    // As with fileType, values other than 0 and 1 produce no callback.
                    if (status == 0) {
                        Logger.logInfo(TAG, "加载文件失败");
                        mCallback.onFileLoadStatus(false);
                    } else if (status == 1) {
                        Logger.logInfo(TAG, "加载文键成功");
                        mCallback.onFileLoadStatus(true);
                    }
                } else if (KEY_WS_CONNECTING.equals(key)) {
                    // 1: 连接中, -1: 连接失败, 2: 连接成功
                    mCallback.onConnectingState(1);
                } else if (KEY_WS_CONNECTING_FAILED.equals(key)) {
                    mCallback.onConnectingState(-1);
                } else if (KEY_WS_CONNECTING_SUCCESS.equals(key)) {
                    mCallback.onConnectingState(2);
                } else if (KEY_MUTE_AUDIO.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    // A userId of 0, or none at all, means the message applies to everyone.
                    int userId = subObj.optInt("userId", 0);
                    boolean isAll = userId == 0; //userId为0,全部禁音
                    boolean isMuted = subObj.optBoolean("muted");
                    // The page's muted flag is inverted before use, so a payload with muted false
                    // gives isMuted true.
                    isMuted = !isMuted;
                    // Worked case: userId 0 with muted false gives isAll and isMuted both true, so
                    // onMuteAll(true); every other combination reports onMuteAll(false).
                    if (isAll && isMuted) {
                        mCallback.onMuteAll(true);
                    } else {
                        mCallback.onMuteAll(false);
                    }
                    // When the current user is under a teacher mute, an all-users unmute stops
                    // here after onMuteAll(false) was already sent, so no onAudioMute follows for
                    // it.
                    if (isSelfMutedByTeacher && isAll && !isMuted) {
                        Logger.logWarn(TAG, "不打开麦克风！");
                        return;
                    }
                    // Only messages aimed at the current user's own id change the flag.
                    if (userId == UserSession.getInstance().getUserId()) {
                        isSelfMutedByTeacher = isMuted;
                    }
                    // An all-users message is reported against the current user's id, with isAll
                    // true.
                    if (isAll) {
                        userId = UserSession.getInstance().getUserId();
                    }
                    mCallback.onAudioMute(userId, isMuted, isAll);
                } else if (KEY_ANSWER_LIST.equals(key)) {
                    // Answer lists are ignored entirely while the last question type is 3.
                    if (mLastQt == 3) {
                        return;
                    }
                    JSONObject subObj = new JSONObject(value);
                    int total = subObj.optInt("total");
                    // The answer array and the answers array read further down are separate fields
                    // that fill separate lists; each list stays null when its array is missing and
                    // is sorted ascending otherwise.
                    JSONArray answers = subObj.optJSONArray("answer");
                    List<Integer> answerList = null;
                    if (answers != null) {
                        answerList = new ArrayList<>();
                        for (int i = 0; i < answers.length(); i++) {
                            answerList.add(answers.optInt(i));
                        }
                        Collections.sort(answerList);
                    }
                    int position = subObj.optInt("position");
                    long duration = subObj.optLong("duration");
                    answers = subObj.optJSONArray("answers");
                    List<Integer> userAnswers = null;
                    if (answers != null) {
                        userAnswers = new ArrayList<>();
                        for (int i = 0; i < answers.length(); i++) {
                            userAnswers.add(answers.optInt(i));
                        }
                        Collections.sort(userAnswers);
                    }
                    mCallback.onAnswerLists(total, answerList, position, userAnswers, duration, mLastQt);
                } else if (KEY_USER_INFO.equals(key)) {
                    KCUser user = gson.fromJson(value, KCUser.class);
                    // The reply goes to the callback stored by getUserInfo; with none stored, it
                    // is dropped.
                    if (mUserInfoCallback != null) {
                        mUserInfoCallback.invoke(user);
                    }
                } else if (KEY_MUTED_MIC_LIST.equals(key)) {
                    Type type = new TypeToken<List<KCUser>>() {
                    }.getType();
                    List<KCUser> users = gson.fromJson(value, type);
                    // Only user ids are kept from the parsed list; a null parse result sends
                    // nothing.
                    if (users != null) {
                        List<Integer> micList = new ArrayList<>();
                        for (KCUser user : users) {
                            micList.add(user.userId);
                        }
                        mCallback.onMicList(micList);
                    }
                } else if (KEY_KICKED.equals(key)) {
                    mCallback.onKicked();
                } else if (KEY_BROAD_KICKED.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    String nickName = subObj.optString("nickname");
                    // The removed user's id comes from toUserId, not userId.
                    int userId = subObj.optInt("toUserId");
                    mCallback.onBroadKicked(nickName, userId);
                } else if (KEY_WEB_ERROR_MSG.equals(key)) {
                    // Page error text is written to the log only; no callback is made.
                    Logger.logInfo(TAG, "webErrorMsg=>" + value);
                } else if (KEY_UNDERSTAND.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int status = subObj.optInt("status");
                    int duration = subObj.optInt("duration");
                    mCallback.onUnderstand(status, duration);
                } else if (KEY_ADD_FLOWER.equals(key)) {
                    Star star = gson.fromJson(value, Star.class);
                    // Flowers reuse the Star type and are marked with isFlower before being passed
                    // on.
                    star.isFlower = true;
                    mCallback.onFlower(star);
                } else if (KEY_ASK_LIST.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    JSONArray list = subObj.optJSONArray("list");
                    // A missing or empty list produces no callback.
                    if (list != null && list.length() > 0) {
                        List<AskMessage> askMessages = new ArrayList<AskMessage>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject child = list.optJSONObject(i);
                            AskMessage message1 = gson.fromJson(child.toString(), AskMessage.class);
                            askMessages.add(message1);
                        }
                        mCallback.onAskList(askMessages);
                    }
                } else if (KEY_ASKING_QUESTION.equals(key)) {
                    AskMessage askMessage = gson.fromJson(value, AskMessage.class);
                    mCallback.onAskQuestion(askMessage);
                } else if (KEY_ASK_AGAIN.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    String sid = subObj.optString("sid");
                    int userId = subObj.optInt("userId");
                    mCallback.onAskAgain(userId, sid);
                } else if (KEY_WEB_NOT_SUPPORT.equals(key)) {
                    // The raw value text is passed on unparsed.
                    mCallback.onWebNotSupport(value);
                } else if (KEY_WEB_EXIT_ROOM.equals(key)) {
                    mCallback.onExitRoom();
                } else if (KEY_MONITOR_REMIND.equals(key)) { //提示老师去进行自动截图
                    mCallback.onMonitorRemind();
                } else if (KEY_GET_APPSTATE.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    // Only the uuid of the query is passed out to the receiver.
                    String uuid = subObj.optString("uuid");
                    mCallback.onAppStateQuery(uuid);
                } else if (KEY_LIVE_UP.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int userId = subObj.optInt("userId");
                    mCallback.onLiveUp(userId);
                } else if (KEY_LIVE_DOWN.equals(key)) {
                    JSONObject subObj = new JSONObject(value);
                    int userId = subObj.optInt("userId");
                    mCallback.onLiveDown(userId);
                } else if (KEY_DOWN_LIST.equals(key)) {

                    JSONObject subObj = new JSONObject(value);
                    JSONArray list = subObj.optJSONArray("list");
                    // A missing or empty list produces no callback.
                    if (list != null && list.length() > 0) {
                        List<Integer> downList = new ArrayList<Integer>();
                        for (int i = 0; i < list.length(); i++) {
                            int userId = list.optInt(i);
                            downList.add(userId);
                        }
                        mCallback.onDownList(downList);
                    }

                } else if (KEY_NOTICE_MESSAGE.equals(key)) {
                    Notice notice = gson.fromJson(value, Notice.class);
                    // Gson returns null for an empty value, and then nothing is sent.
                    if (notice != null) {
                        mCallback.onNotice(notice);
                    }
                } else if (KEY_EMPHASIS_PICTURE.equals(key)) {
                    // The value text is passed as-is as the picture address; empty values are
                    // skipped.
                    if (!TextUtils.isEmpty(value)) {
                        mCallback.onEmphasisPicture(value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logWarn(TAG, e.getMessage());
            }
        }
    }


    /**
     * Receiver for parsed page messages; its methods are called from WebCall.onMessage on the
     * JavaScript bridge thread.
     */
    public interface RoomWebCallback {

        void onUserList(List<KCUser> userList);

        void onRoomStatus(RoomStatus roomStatus);

        void onUserEnter(KCUser user);

        void onUserLeave(int userId);

        void onStageStatus(int userId, int status);

        void onHandClear();

        /**
         * userAnswers is non-null only when status is 1; qt is the last known question type,
         * defaulting to 1.
         */
        void onQuestion(int status, int optionNum, List<Integer> userAnswers, int qt);

        void onQuestionResponse(int questionStatus);

        void onRollcall(int status, int duration);

        /**
         * userId is -1 when the page gave no toUserId.
         */
        void onChat(int status, int userId);

        void onStar(Star star);

        void onStarList(List<KCUser> userList);

        void onHandUp(KCUser user);

        void onHandDown(KCUser user);

        /**
         * true for page value 1, false for 0.
         */
        void onFileType(boolean status);

        void onReEnter();

        //展示课件的地址分发
        void onZipPath(String sid, String zipPath, boolean needUnzip);

        void onFileLoadStatus(boolean status); //文件加载状态

        void onConnectingState(int webState);

        /**
         * For all-users messages userId is the current user's id and isAll is true; muted is
         * already inverted from the page's field.
         */
        void onAudioMute(int userId, boolean muted, boolean isAll);

        void onLesson(int status);

        /**
         * answers and userAnswers are each sorted ascending or null; selected holds the page's
         * position field.
         */
        void onAnswerLists(int total, List<Integer> answers, int selected, List<Integer> userAnswers, long duration, int qt);

        void onMicList(List<Integer> micList);

        void onKicked();

        /**
         * userId comes from the page's toUserId field.
         */
        void onBroadKicked(String nickName, int userId);

        void onWebErrorMsg(String errMsg);

        void onMuteAll(boolean mute);

        void onUnderstand(int status, int duration);

        /**
         * The Star arrives with isFlower already set to true.
         */
        void onFlower(Star star);

        void onAskList(List<AskMessage> askMessageList);

        void onAskQuestion(AskMessage askMessage);

        void onAskAgain(int userId, String sid);

        void onWebNotSupport(String value);

        void onExitRoom();

        // WEB 自动进行屏幕截图的监控提醒
        void onMonitorRemind();

        //查询应用状态
        void onAppStateQuery(String value);

        void onLiveUp(int userId);

        void onLiveDown(int userId);

        void onDownList(List<Integer> value);

        void onNotice(Notice notice);

        void onEmphasisPicture(String picUrl);
    }
}
