/*
 * Serves the app's main API, class room API, pages and files from a JDK HttpServer on a free local
 * port, with all state held in one JSON tree read from the seed. The lesson times in that tree are
 * set relative to today, and the route table is filled before the server starts. Each request is
 * matched by method and slash-separated segments, with "*" matching any one segment and the first
 * registered match winning. For main API routes, a loginToken header picks the user from the
 * tokens that login hands out, while class room routes look users up by the token that
 * exchangeToken returns. The handler's result goes into the envelope of its route kind; an
 * ApiError becomes an error envelope (status 404 for files, 200 otherwise), and any other runtime
 * exception becomes status 500. data() and smsCode() read the instance without starting it, so
 * start() or url() must run first.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import server.Request.ApiError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;



/**
 * Stand-in for the app's two servers, used by the tests and the start command: the main API
 * (paths "k12/...", envelope {success, errorCode, msg, object, total}), the class room API (paths
 * "api/..." and "public/...", envelope {code, errorMsg, data, total}) and the login page, on
 * 127.0.0.1 and a free port. The data comes from /server/seed.json on the class path; changes are
 * kept in memory while it runs. Each endpoint is one line in {@link #routes()} and one method.
 */
public final class ServerStandIn {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The app sends md5(PASSWORD_SALT + password) as lowercase hex (CommonApi, Md5Utils). */
    private static final String PASSWORD_SALT = "PASSWORD_SALT_PLACEHOLDER";
    private static final String TOKEN_INVALID = "40000007";
    private static final String WRONG_LOGIN = "40000001";
    private static final String ROOM_TOKEN_WRONG = "40000024";
    private static final String ROOM_INVALID = "40012101";
    private static final String ROOM_STATE_WRONG = "40012102";
    private static final String WRITTEN_OFF = "50005-auth-0102";

    private static ServerStandIn instance;

    private enum Envelope { MAIN, ROOM, PAGE, FILE }

    private interface Handler {
        Object handle(Request req);
    }

    private record Route(String method, String[] segments, Envelope envelope, Handler handler) {
    }

    private final HttpServer http;
    private final String baseUrl;
    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> loginTokens = new HashMap<>();
    private final Map<String, JsonObject> roomTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> ossTokens = new HashMap<>();

    private ServerStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = loadSeed(baseUrl);
        schedule();
        routes();
        // No executor: one thread answers all requests, so the data needs no locking.
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server once per JVM and returns its base URL, e.g. "http://127.0.0.1:40123/". */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new ServerStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
        return instance.baseUrl;
    }

    /** The data as the server keeps it now, for the tests to check what the app sent. */
    public static JsonObject data() {
        return instance.data;
    }

    /** The base URL, starting the server first if needed. */
    public static String url() {
        return start();
    }

    /** The start command: runs the server until the process is stopped. */
    public static void main(String[] args) {
        System.out.println("server stand-in at " + start());
    }

    private void routes() {
        mainApi("POST", "k12/front/user/login/loginByUsername",
                req -> login(req.require("username"), req.require("password")));
        mainApi("GET", "k12/errorcode/list/get", req -> data.get("errorCodes"));
        mainApi("GET", "k12/app/*/version/anriod/appVersion", this::appVersion);
        mainApi("GET", "k12/common/question/qestionnaireListByUserId", this::questionnaires);
        mainApi("POST", "login/page", req -> login(req.require("username"), md5(PASSWORD_SALT + req.require("password"))));

        // Teacher homework: assignments in "homework", one record a student in "answers".
        mainApi("GET", "k12/front/teacher/assignment/list", this::teacherAssignments);
        mainApi("GET", "k12/front/teacher/assignment", req -> assignmentDetail(assignment(req.require("id"))));
        mainApi("DELETE", "k12/front/teacher/assignment", this::deleteAssignment);
        mainApi("POST", "k12/front/teacher/assignment/cancel", this::cancelAssignment);
        mainApi("POST", "k12/front/teacher/assignment/remindStudentsSubmit", this::remindStudents);
        mainApi("POST", "k12/front/teacher/assignment/updateMarkType", this::updateMarkType);
        mainApi("GET", "k12/front/teacher/assignment/student-answers", this::studentAnswers);
        mainApi("GET", "k12/front/teacher/assignment/getClassListByAssignmentId", this::assignmentClasses);
        mainApi("POST", "k12/front/teacher/assignment/student-answers/lonely/marker", this::markAnswer);
        file("GET", "files/answers/*", this::answerImage);

        // Student homework (the student's answers in "answers" joined with "homework") and answer cards.
        mainApi("POST", "k12/front/student/answer/myAssignmentList", req -> req.page(myHomework(req, null)));
        mainApi("GET", "k12/front/student/answer/myAnswerDetail", req -> myHomework(req, req.require("assignmentId")).get(0));
        mainApi("GET", "k12/front/student/answer/myAssignmentCount", this::homeworkCount);
        mainApi("POST", "k12/front/student/answer/submitAnswer", this::submitAnswer);
        mainApi("POST", "k12/front/student/answer/deleteAnswer", this::deleteAnswer);
        mainApi("GET", "k12/front/student/answer/card/list", req -> req.page(answerCards(req, req.intParam("status", -1), null)));
        mainApi("GET", "k12/question/open/answerPaper/student/answer/card/confirm", this::answerCardConfirm);
        mainApi("GET", "k12/front/student/answer/card/studentDeleteAnswer", this::deleteAnswerCard);
        page("GET", "m/answer/*", req -> "<!DOCTYPE html><html><body><h1>答题卡</h1></body></html>");
        page("GET", "m/student/answer/detail/*", req -> "<!DOCTYPE html><html><body><h1>答题详情</h1></body></html>");

        roomApi("POST", "api/classroom/exchangetoken", this::exchangeToken);
        roomApi("GET", "api/classroom/points", req -> points(roomUser(req).get("id").getAsString()));
        roomApi("POST", "api/classroom/points/add", this::addPoints);
        roomApi("GET", "api/classroom/roominfo", this::roomInfo);
        roomApi("POST", "api/classroom/chatroom", this::chatRoom);
        roomApi("GET", "api/classroom/usertype", req -> identity(findUser("id", req.require("queryUserId"))));
        roomApi("GET", "public/common/version", this::webVersion);
        roomApi("GET", "api/common/oss/token", req -> ossToken(req, roomUser(req)));
        file("GET", "files/courseware/*", this::courseware);
        roomApi("POST", "api/classroom/keypoint/add", this::addKeyPoint);
        roomApi("GET", "api/classroom/notice/query", this::notices);
        roomApi("POST", "api/classroom/notice/reply", req -> {
            data.getAsJsonObject("noticeReplies").addProperty(noticeReader(req), System.currentTimeMillis());
            return null;
        });
        page("GET", "notice/*", req -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>公告</title></head><body></body></html>");
        page("GET", "upload.html", req -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>上传答案</title></head><body></body></html>");

        // Account and settings
        mainApi("POST", "k12/front/user/home/updatePassword", this::updatePassword);
        mainApi("POST", "k12/front/user/home/updatePasswordForFirstLogin", this::firstLoginPassword);
        mainApi("POST", "k12/front/user/home/disableAccount", this::disableAccount);
        mainApi("POST", "k12/front/phoneNum/check", this::checkPhone);
        mainApi("POST", "k12/common/sms/send", this::sendSms);
        mainApi("POST", "k12/front/phoneNum/bind", this::bindPhone);
        mainApi("POST", "k12/front/user/home/updatePortait", req -> set(req.user(), "avatar", req.require("avatar")));
        mainApi("POST", "k12/front/feedback/submitFeedbackMore", this::feedback);
        mainApi("GET", "k12/front/message/notify/config", req -> notifyConfigs(req.user()));
        mainApi("GET", "k12/front/message/notify/config/modify", this::modifyNotifyConfig);
        mainApi("POST", "k12/front/user/login/logout", req -> {
            loginTokens.remove(req.header("loginToken"));
            return null;
        });
        mainApi("GET", "k12/front/user/login/eduyun/appId", req -> data.get("eduyunAppId"));
        mainApi("POST", "k12/front/user/home/third/account", req -> accountInfo(req.user()));
        mainApi("POST", "k12/front/user/home/third/account/unbind", this::unbindThirdAccount);
        mainApi("POST", "k12/common/qq/bindCheck", req -> bindCheck("qq", req.require("accessToken")));
        mainApi("POST", "k12/common/qq/bind", req -> bindOpenPlatform(req, "qq"));
        mainApi("POST", "k12/front/wechat/bind", req -> bindOpenPlatform(req, "wechat"));
        mainApi("GET", "k12/common/aliyun/ossToken", this::ossToken);
        file("PUT", "files/upload/*", this::upload);
        file("GET", "files/upload/*", req -> uploads.get(req.path));
        mainApi("GET", "k12/admin/courseResource/getPlaybacks", this::playbacks);
        mainApi("GET", "k12/admin/recordCourse/start/watch", this::startWatch);
        mainApi("POST", "k12/front/course/materials/updateProgress", this::updateProgress);
        mainApi("GET", "k12/admin/recordCourse/pull/watchTime", this::watchTime);
        file("GET", "files/video/*", this::video);
        page("GET", "replay/*", req -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>回放</title></head><body></body></html>");
        mainApi("POST", "k12/front/course/materials/list", req -> req.page(courseFiles(null, req.param("query"))));
        mainApi("GET", "k12/front/course/materials/detail", req -> req.page(courseFiles(req.require("lessonId"), null)));
        file("GET", "files/doc/*", this::courseFile);

        mainApi("POST", "k12/front/lesson/report", req -> req.page(mine("reports", req)));
        mainApi("GET", "k12/lesson/report/status", req -> myReport(req).get("status"));
        mainApi("GET", "k12/front/student/lesson/report/detail", req -> myReport(req).get("detail"));
        mainApi("POST", "k12/front/user/login/createTicket", this::ticket);
        mainApi("GET", "k12/front/student/course/courseDetailMarketPageInit", this::courseDetail);
        mainApi("POST", "k12/front/student/course/canBuyFrontCourse", this::canBuy);
        mainApi("POST", "k12/front/student/course/auditionCourseJoin", this::joinAudition);
        mainApi("POST", "k12/front/student/course/buyCourse", this::buyCourse);
        mainApi("POST", "k12/front/user/order/myOrderList", this::orders);
        mainApi("GET", "k12/front/user/order/myOrderDetailPageInit", this::orderDetail);
        mainApi("POST", "k12/front/user/order/closeOrder", this::closeOrder);
        mainApi("POST", "k12/front/student/course/onlinePayPageInit", this::payInfo);
        mainApi("GET", "k12/front/student/course/queryItemOrderStatus", this::orderStatus);
        page("GET", "pay/gateway", this::payGateway);

        // The path of EnvConfig.ServerUrl.LOGIN_URL; "login" is a short alias.
        page("GET", "container/mobile/dfClass.jsp", req -> LOGIN_PAGE);
        page("GET", "login", req -> LOGIN_PAGE);

        mainApi("POST", "k12/front/student/course/searchStudentLessonList", req -> req.page(lessons(req)));
        mainApi("POST", "k12/front/teacher/course/lessonList", req -> req.page(lessons(req)));
        mainApi("POST", "k12/front/student/course/searchStudentDailyLessonCount", this::dailyLessonCount);
        mainApi("POST", "k12/front/teacher/course/dailyLessonCount", this::dailyLessonCount);
        mainApi("POST", "k12/front/student/course/courseMarket", req -> req.page(data.getAsJsonArray("courses")));
        mainApi("POST", "k12/front/student/course/myCourseList", req -> req.page(myCourses(req.user())));
        mainApi("GET", "k12/front/message/notify/list", req -> req.page(messages(req.user())));
        mainApi("GET", "k12/front/message/notify/unread/count", this::unreadCount);
        // The update package appVersion.downloadUrl names: a placeholder zip of 1 KB.
        file("GET", "files/app.apk", req -> java.util.Arrays.copyOf(new byte[]{'P', 'K', 3, 4}, 1024));
        // The seed's avatar and subject picture: the placeholder beside the seed.
        file("GET", "files/avatar.png", req -> {
            try (InputStream in = ServerStandIn.class.getResourceAsStream("/server/avatar.png")) {
                return in.readAllBytes();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        mainApi("POST", "k12/front/message/notify/mark/all", req -> markMessages(req.user(), false));
        mainApi("POST", "k12/front/message/notify/del/all", req -> markMessages(req.user(), true));
    }

    // ===== Main API =====

    private JsonObject login(String username, String password) {
        JsonObject user = findUser("username", username);
        if (user == null || !passwordHash(user).equals(password)) {
            throw new ApiError(WRONG_LOGIN, "用户名或密码错误");
        }
        if (user.has("disabled")) {
            throw new ApiError(WRITTEN_OFF, "账号已注销");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        loginTokens.put(token, user);
        JsonObject userVo = user.deepCopy();
        userVo.remove("password");
        userVo.remove("organId");
        userVo.addProperty("loginToken", token);
        JsonObject back = new JsonObject();
        back.addProperty("loginToken", token);
        back.add("userVo", userVo);
        back.add("orgVo", find(data.getAsJsonArray("organs"), "id", user.get("organId").getAsString()));
        return back;
    }

    /** UpdateBack: needUpdate when the app's versionCode is below the seed's; versionDto is the latest. */
    private JsonObject appVersion(Request req) {
        JsonObject latest = data.getAsJsonObject("appVersion");
        JsonObject back = new JsonObject();
        back.addProperty("needUpdate", req.intParam("versionCode", 0) < latest.get("versionCode").getAsInt());
        back.add("versionDto", latest);
        return back;
    }

    private JsonObject questionnaires(Request req) {
        String userId = String.valueOf(req.intParam("userId", req.user().get("id").getAsInt()));
        JsonArray mine = new JsonArray();
        for (JsonElement q : data.getAsJsonArray("questionnaires")) {
            if (q.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                mine.add(q);
            }
        }
        return req.page(mine);
    }

    // ===== Account and settings =====

    /** What the app sends for a password: the seed's plain one hashed, or the last one set. */
    private static String passwordHash(JsonObject user) {
        return user.has("passwordHash") ? user.get("passwordHash").getAsString()
                : md5(PASSWORD_SALT + user.get("password").getAsString());
    }

    private static Object set(JsonObject user, String key, String value) {
        user.addProperty(key, value);
        return null;
    }

    private Object updatePassword(Request req) {
        if (!passwordHash(req.user()).equals(req.require("oldPassword"))) {
            throw new ApiError("50005-super-0104", "原密码错误");
        }
        return set(req.user(), "passwordHash", req.require("newPassword"));
    }

    private Object firstLoginPassword(Request req) {
        req.user().addProperty("passModified", true);
        return set(req.user(), "passwordHash", req.require("newPassword"));
    }

    /** Writes the account off: later logins fail, and so does a second write-off. */
    private Object disableAccount(Request req) {
        if (req.user().has("disabled")) {
            throw new ApiError(WRITTEN_OFF, "账号已注销");
        }
        if (!passwordHash(req.user()).equals(req.require("password"))) {
            throw new ApiError("50005-super-0104", "密码错误");
        }
        return set(req.user(), "disabled", "true");
    }

    /** SendCodeBack of the account that holds the number, empty when none does. */
    private JsonObject checkPhone(Request req) {
        req.user();
        JsonObject holder = findUser("mobile", req.require("phoneNum"));
        JsonObject back = new JsonObject();
        if (holder != null) {
            back.add("userId", holder.get("id"));
            back.add("username", holder.get("username"));
            back.addProperty("bindStatus", true);
        }
        return back;
    }

    /** No text message leaves the machine: the code is kept, and {@link #smsCode} reads it. */
    private JsonObject sendSms(Request req) {
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        smsCodes.put(req.require("phoneNum"), code);
        return new JsonObject();
    }

    /** The last code sent to a phone, as its owner would read it. */
    public static String smsCode(String phone) {
        return instance.smsCodes.get(phone);
    }

    /** Binds the phone to the account (taking it from any other) and logs it in again. */
    private JsonObject bindPhone(Request req) {
        String phone = req.require("phoneNum");
        if (!req.require("verifyCode").equals(smsCodes.get(phone))) {
            throw new ApiError("40000010", "验证码错误");
        }
        JsonObject back = login(req.require("username"), req.require("password"));
        smsCodes.remove(phone);
        JsonObject holder = findUser("mobile", phone);
        if (holder != null) {
            holder.addProperty("mobile", "");
        }
        findUser("username", req.require("username")).addProperty("mobile", phone);
        return back;
    }

    private Object feedback(Request req) {
        JsonObject item = new JsonObject();
        item.add("userId", req.user().get("id"));
        item.addProperty("content", req.param("feedbackContent"));
        item.addProperty("picUrl", req.param("feedbackPicUrl"));
        item.addProperty("contact", req.param("contactWay"));
        data.getAsJsonArray("feedback").add(item);
        return null;
    }

    /** The user's notification switches, a copy of the seed's defaults until changed. */
    private JsonArray notifyConfigs(JsonObject user) {
        if (!user.has("notifyConfigs")) {
            user.add("notifyConfigs", data.getAsJsonArray("notifyConfigs").deepCopy());
        }
        return user.getAsJsonArray("notifyConfigs");
    }

    private JsonArray modifyNotifyConfig(Request req) {
        JsonArray configs = notifyConfigs(req.user());
        JsonObject config = find(configs, "messageType", req.require("messageType"));
        if (config == null) {
            throw new ApiError("40000002", "参数错误 messageType");
        }
        config.addProperty("notifyStatus", Boolean.parseBoolean(req.require("notifyStatus")));
        return configs;
    }

    /** AccountInfoBack: the phone, WeChat and QQ ids bound to the user. */
    private static JsonObject accountInfo(JsonObject user) {
        JsonObject back = new JsonObject();
        for (String[] key : new String[][]{{"phone", "mobile"}, {"wechat", "wechat"}, {"qq", "qq"}}) {
            JsonElement id = user.get(key[1]);
            if (id != null && !id.getAsString().isEmpty()) {
                JsonObject union = new JsonObject();
                union.add("unionid", id);
                back.add(key[0], union);
            }
        }
        return back;
    }

    /** openPlatform "0" is WeChat, "2" QQ. */
    private JsonObject unbindThirdAccount(Request req) {
        req.user().remove("0".equals(req.require("openPlatform")) ? "wechat" : "qq");
        return accountInfo(req.user());
    }

    /** CheckTokenBack: whether an account already holds the open id this access token names. */
    private JsonObject bindCheck(String platform, String accessToken) {
        JsonObject back = new JsonObject();
        back.addProperty("accessToken", accessToken);
        back.addProperty("openId", accessToken);
        back.addProperty("bindStatus", findUser(platform, accessToken) != null);
        return back;
    }

    /** Binds the open id to the account given by name and password, and logs it in. */
    private JsonObject bindOpenPlatform(Request req, String platform) {
        JsonObject back = login(req.require("username"), req.require("password"));
        if (findUser(platform, req.require("openId")) != null) {
            throw new ApiError("40000011", "该账号已被其他用户绑定");
        }
        findUser("username", req.require("username")).addProperty(platform, req.require("openId"));
        return back;
    }

    /**
     * An OSS token whose endpoint is this server, named "localhost" so that the SDK puts the object
     * key straight after it: the upload is stored under files/upload/ and served back from there.
     */
    private JsonObject ossToken(Request req) {
        return ossToken(req, req.user());
    }

    /** The same for a class room user (api/common/oss/token). */
    private JsonObject ossToken(Request req, JsonObject user) {
        String name = req.require("fileName").replaceAll("[^A-Za-z0-9._-]", "_");
        String token = UUID.randomUUID().toString();
        JsonObject back = new JsonObject();
        back.addProperty("ossEndpoint", baseUrl.replace("127.0.0.1", "localhost"));
        back.addProperty("ossBucket", "files");
        back.addProperty("ossDomain", baseUrl);
        back.addProperty("ossAccessKey", "key-" + user.get("id").getAsString());
        back.addProperty("ossAccessSecret", UUID.randomUUID().toString());
        back.addProperty("securityToken", token);
        back.addProperty("savePath", "files/upload/" + System.nanoTime() + "-" + name);
        ossTokens.put(token, back.get("savePath").getAsString());
        return back;
    }

    /** Stores an upload made with a token this server gave for that path. */
    private Object upload(Request req) {
        String savePath = ossTokens.get(String.valueOf(req.header("x-oss-security-token")));
        if (savePath == null || !req.path.equals(savePath)) {
            throw new ApiError("403", "no upload token for " + req.path);
        }
        uploads.put(req.path, req.raw);
        return new byte[0];
    }

    // ===== Videos =====

    /** The lesson's videos, each with the progress (seconds) the user last reported. */
    private JsonArray playbacks(Request req) {
        JsonObject progress = userMap("videoProgress", req);
        JsonArray list = new JsonArray();
        for (JsonElement v : data.getAsJsonArray("videos")) {
            if (v.getAsJsonObject().get("lessonId").getAsString().equals(req.require("lessonId"))) {
                JsonObject video = v.getAsJsonObject().deepCopy();
                JsonElement seconds = progress.get(video.get("id").getAsString());
                video.addProperty("resourceProgress", seconds == null ? 0 : seconds.getAsLong());
                list.add(video);
            }
        }
        return list;
    }

    /** A new watch record; the reply is its id. */
    private long startWatch(Request req) {
        JsonArray watches = data.getAsJsonArray("watches");
        JsonObject watch = new JsonObject();
        watch.addProperty("id", watches.size() + 1);
        watch.add("userId", req.user().get("id"));
        watch.addProperty("resourceId", Long.parseLong(req.require("resourseId")));
        watch.addProperty("serialNumber", req.param("serialNumber"));
        watch.addProperty("watchTime", 0);
        watches.add(watch);
        return watches.size();
    }

    /** A JSON list of {resourceId, resourceProgress, resourceTotalTime}, in seconds. */
    private Object updateProgress(Request req) {
        JsonObject progress = userMap("videoProgress", req);
        for (JsonElement report : req.json.getAsJsonArray()) {
            progress.add(report.getAsJsonObject().get("resourceId").getAsString(), report.getAsJsonObject().get("resourceProgress"));
        }
        return null;
    }

    /** The whole minutes watched in one watch record. */
    private Object watchTime(Request req) {
        JsonObject watch = find(data.getAsJsonArray("watches"), "id", req.require("watchId"));
        if (watch == null || !watch.get("userId").equals(req.user().get("id"))) {
            throw new ApiError("40000002", "参数错误 watchId");
        }
        watch.addProperty("watchTime", req.intParam("watchTime", 0));
        return null;
    }

    /** A video file: an MP4 header (ftyp, moov/mvhd) holding the seed's duration, no frames. */
    private byte[] video(Request req) {
        JsonObject video = find(data.getAsJsonArray("videos"), "url", baseUrl + req.path);
        if (video == null) {
            throw new ApiError("404", "no such file: " + req.path);
        }
        java.nio.ByteBuffer mp4 = java.nio.ByteBuffer.allocate(136);
        mp4.putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0).put("isom".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(video.get("duration").getAsInt() * 1000);
        return mp4.array();
    }

    /** The course files, of one lesson when lessonId is given, whose name or lesson holds the query. */
    private JsonArray courseFiles(String lessonId, String query) {
        JsonArray list = new JsonArray();
        for (JsonElement f : data.getAsJsonArray("courseFiles")) {
            JsonObject file = f.getAsJsonObject();
            String text = file.get("fileName").getAsString() + "\n" + file.get("lessonName").getAsString();
            if ((lessonId == null || file.get("lessonId").getAsString().equals(lessonId)) && (isEmpty(query) || text.contains(query))) {
                list.add(file);
            }
        }
        return list;
    }

    /** A course file: a small PNG for an image, else a text naming the file. */
    private byte[] courseFile(Request req) {
        JsonObject file = find(data.getAsJsonArray("courseFiles"), "fileUrl", baseUrl + req.path);
        if (file == null) {
            throw new ApiError("404", "no such file: " + req.path);
        }
        if (req.path.matches(".*\\.(png|jpg)")) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return png.toByteArray();
        }
        return ("课程资料：" + file.get("fileName").getAsString() + "\n").repeat(200).getBytes(StandardCharsets.UTF_8);
    }

    /** data[key][user id], made on first use. */
    private JsonObject userMap(String key, Request req) {
        String userId = req.user().get("id").getAsString();
        if (!data.getAsJsonObject(key).has(userId)) {
            data.getAsJsonObject(key).add(userId, new JsonObject());
        }
        return data.getAsJsonObject(key).getAsJsonObject(userId);
    }

    // ===== Teacher homework =====

    private static final String REMINDED = "50005-assignment-0008";

    /** The teacher's assignments, newest first, filtered by a comma separated statusList. */
    private JsonObject teacherAssignments(Request req) {
        String userId = req.user().get("id").getAsString();
        String statusList = req.param("statusList");
        JsonArray mine = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("homework")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("creatorId").getAsString().equals(userId)
                    && (isEmpty(statusList) || ("," + statusList + ",").contains("," + a.get("status").getAsInt() + ","))) {
                mine.add(withCounts(a));
            }
        }
        return req.page(mine);
    }

    private JsonObject assignment(String id) {
        JsonObject a = find(data.getAsJsonArray("homework"), "id", id);
        if (a == null) {
            throw new ApiError("50005-assignment-0001", "作业不存在");
        }
        return a;
    }

    private List<JsonObject> answersOf(JsonObject assignment) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("answers")) {
            if (e.getAsJsonObject().get("schoolAssignmentId").getAsString().equals(assignment.get("id").getAsString())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** A copy with the counts of its answers: to hand in, handed in, to mark, marked. */
    private JsonObject withCounts(JsonObject assignment) {
        JsonObject a = assignment.deepCopy();
        int submitted = 0;
        int marked = 0;
        List<JsonObject> answers = answersOf(assignment);
        for (JsonObject answer : answers) {
            submitted += answer.get("status").getAsInt() > 0 ? 1 : 0;
            marked += answer.get("status").getAsInt() == 2 ? 1 : 0;
        }
        a.addProperty("needSubmitNum", answers.size());
        a.addProperty("alreadySubmitNum", submitted);
        a.addProperty("waitMarkerNum", submitted - marked);
        a.addProperty("alreadyMarkerNum", marked);
        return a;
    }

    /** TeacherHomeworkDetail: the counts, the files and the grade counts of the marked answers. */
    private JsonObject assignmentDetail(JsonObject assignment) {
        JsonObject a = withCounts(assignment);
        int[] grades = new int[5];
        for (JsonObject answer : answersOf(assignment)) {
            if (answer.get("status").getAsInt() == 2) {
                grades[answer.get("markerResultStatus").getAsInt()]++;
            }
        }
        a.addProperty("outstandingNum", grades[1]);
        a.addProperty("goodNum", grades[2]);
        a.addProperty("passNum", grades[3]);
        a.addProperty("failedNum", grades[4]);
        a.add("courseResourceVOs", a.get("courseResourceVO"));
        a.add("gradeLevelMap", data.get("gradeLevels"));
        return a;
    }

    private JsonObject teacherAssignment(Request req, String id) {
        JsonObject a = assignment(id);
        if (!a.get("creatorId").getAsString().equals(req.user().get("id").getAsString())) {
            throw new ApiError("50005-assignment-0002", "无权操作该作业");
        }
        return a;
    }

    /** Only an ended (3) or closed (4) assignment can be deleted. */
    private Object deleteAssignment(Request req) {
        JsonObject a = teacherAssignment(req, req.require("id"));
        if (a.get("status").getAsInt() < 3) {
            throw new ApiError("50005-assignment-0003", "作业未结束，不能删除");
        }
        data.getAsJsonArray("homework").remove(a);
        return null;
    }

    /** Closes an assignment that has not ended yet. */
    private Object cancelAssignment(Request req) {
        JsonObject a = teacherAssignment(req, req.require("assignmentId"));
        if (a.get("status").getAsInt() >= 3) {
            throw new ApiError("50005-assignment-0004", "作业已结束，不能撤销");
        }
        a.addProperty("status", 4);
        return null;
    }

    /** Students are reminded once a day at most; the second time answers REMINDED. */
    private Object remindStudents(Request req) {
        JsonObject a = teacherAssignment(req, req.require("assignmentId"));
        if (a.has("remindedAt") && System.currentTimeMillis() - a.get("remindedAt").getAsLong() < 86400000L) {
            throw new ApiError(REMINDED, "今天已经催交过了");
        }
        a.addProperty("remindedAt", System.currentTimeMillis());
        return null;
    }

    /** markType 0 grades, 1 scores out of scoreSum (1 to 9999); set once. */
    private Object updateMarkType(Request req) {
        JsonObject a = teacherAssignment(req, req.require("assignmentId"));
        String markType = req.require("markType");
        double scoreSum = Double.parseDouble(req.require("scoreSum"));
        if (!markType.matches("[01]") || markType.equals("1") && (scoreSum < 1 || scoreSum > 9999)) {
            throw new ApiError("40000002", "参数错误 scoreSum");
        }
        if (a.has("markType") && !a.get("markType").isJsonNull()) {
            throw new ApiError("50005-assignment-0005", "批改方式已设置");
        }
        a.addProperty("markType", Integer.parseInt(markType));
        a.addProperty("scoreSum", markType.equals("1") ? scoreSum : 0);
        return null;
    }

    /** The answers of one status (0 not handed in, 1 to mark, 2 marked), of the classes in classIdList. */
    private JsonObject studentAnswers(Request req) {
        JsonObject a = teacherAssignment(req, req.require("assignmentId"));
        String status = req.require("answerStatus");
        String classes = req.param("classIdList");
        JsonArray list = new JsonArray();
        for (JsonObject answer : answersOf(a)) {
            if (answer.get("status").getAsString().equals(status)
                    && (isEmpty(classes) || ("," + classes + ",").contains("," + answer.get("classId").getAsString() + ","))) {
                JsonObject copy = answer.deepCopy();
                copy.add("markType", a.get("markType"));
                copy.add("scoreSum", a.get("scoreSum"));
                list.add(copy);
            }
        }
        return req.page(list);
    }

    /** CorrectFilterClassBean list: the classes of the answers, by school section. */
    private JsonArray assignmentClasses(Request req) {
        JsonObject a = teacherAssignment(req, req.require("id"));
        JsonObject school = new JsonObject();
        school.addProperty("schoolName", a.get("schoolName").getAsString());
        school.addProperty("sectionName", a.get("sectionName").getAsString());
        JsonArray classes = new JsonArray();
        for (JsonElement c : a.getAsJsonArray("classInfoList")) {
            classes.add(c);
        }
        school.add("classList", classes);
        JsonArray back = new JsonArray();
        back.add(school);
        return back;
    }

    /** Stores the correction of one answer: grade or score, comment, corrected files; it is marked. */
    private Object markAnswer(Request req) {
        JsonObject body = req.json.getAsJsonObject();
        JsonObject answer = find(data.getAsJsonArray("answers"), "id", body.get("id").getAsString());
        if (answer == null) {
            throw new ApiError("50005-assignment-0006", "答案不存在");
        }
        JsonObject a = teacherAssignment(req, answer.get("schoolAssignmentId").getAsString());
        double score = body.has("score") ? body.get("score").getAsDouble() : 0;
        boolean scored = a.has("markType") && !a.get("markType").isJsonNull() && a.get("markType").getAsInt() == 1;
        if (answer.get("status").getAsInt() == 0 || scored && (score < 0 || score > a.get("scoreSum").getAsDouble())) {
            throw new ApiError("40000002", "参数错误");
        }
        for (String key : new String[] {"score", "comment", "markerResultStatus", "markerResultTag", "answerResourceVOS"}) {
            if (body.has(key)) {
                answer.add(key, body.get(key));
            }
        }
        answer.addProperty("scoreStr", scored ? String.valueOf(score) : "");
        answer.addProperty("status", 2);
        return null;
    }

    /** The picture a student handed in: a blank white sheet, as a PNG. */
    private byte[] answerImage(Request req) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 300, 400);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    // ===== Student homework and answer cards =====

    /** The user's started, not deleted homework (Homework.ListBean / HomeworkDetailBean); with id just that one. */
    private JsonArray myHomework(Request req, String id) {
        String userId = req.user().get("id").getAsString();
        int status = req.intParam("status", -1);
        JsonArray mine = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("answers")) {
            JsonObject answer = e.getAsJsonObject();
            JsonObject a = find(data.getAsJsonArray("homework"), "id", answer.get("schoolAssignmentId").getAsString());
            if (a == null || !answer.get("studentUserId").getAsString().equals(userId) || answer.has("deleted")
                    || a.get("status").getAsInt() == 0 || id != null && !a.get("id").getAsString().equals(id)) {
                continue;
            }
            JsonObject hw = studentView(a, answer);
            if (status < 0 || hw.get("myAssignmentStatus").getAsInt() == status) {
                mine.add(hw);
            }
        }
        if (id != null && mine.size() == 0) {
            throw new ApiError("50005-assignment-0001", "作业不存在");
        }
        return mine;
    }

    /**
     * myAssignmentStatus: 3 once the assignment ended or was closed, else 2 marked, 1 handed in, 0 to hand in. The
     * reference answers unlock at resourceUnlockTime; the best answers are the marked ones the teacher tagged.
     */
    private JsonObject studentView(JsonObject assignment, JsonObject answer) {
        JsonObject hw = assignment.deepCopy();
        int answerStatus = answer.get("status").getAsInt();
        int status = assignment.get("status").getAsInt() >= 3 ? 3 : answerStatus == 2 ? 2 : answerStatus > 0 ? 1 : 0;
        hw.addProperty("myAssignmentStatus", status);
        hw.addProperty("schoolAssignmentStatus", assignment.get("status").getAsInt());
        hw.addProperty("answerUnlock", assignment.get("resourceUnlockTime").getAsLong() <= System.currentTimeMillis());
        hw.add("markerTeacherNames", assignment.get("markerUserNames"));
        if (assignment.get("status").getAsInt() == 4) {
            hw.addProperty("questionStatusExplain", "老师已撤销作业");
        }
        JsonObject my = answer.deepCopy();
        JsonArray files = new JsonArray();
        JsonArray corrected = new JsonArray();
        for (JsonElement r : answer.getAsJsonArray("answerResourceVOS")) {
            files.add(r.getAsJsonObject().get("studentAnswerResourceVO"));
            JsonObject c = r.getAsJsonObject().getAsJsonObject("courseResourceVO");
            if (c != null && c.has("url") && !isEmpty(c.get("url").getAsString())) {
                corrected.add(r);
            }
        }
        my.add("studentAnswerResourceVOs", files);
        my.add("answerResourceVOS", corrected);
        hw.add("myAnswer", my);
        JsonArray best = new JsonArray();
        for (JsonObject other : answersOf(assignment)) {
            if (other.get("status").getAsInt() == 2 && other.get("markerResultTag").getAsInt() == 1) {
                JsonObject good = new JsonObject();
                JsonObject user = findUser("id", other.get("studentUserId").getAsString());
                good.add("studentName", other.get("studentName"));
                good.addProperty("studentPicUrl", user != null ? user.get("avatar").getAsString() : baseUrl + "files/avatar.png");
                JsonArray goodFiles = new JsonArray();
                for (JsonElement r : other.getAsJsonArray("answerResourceVOS")) {
                    goodFiles.add(r.getAsJsonObject().get("studentAnswerResourceVO"));
                }
                good.add("studentAnswerResourceVOs", goodFiles);
                best.add(good);
            }
        }
        hw.add("goodAnswers", best);
        return hw;
    }

    private JsonObject homeworkCount(Request req) {
        int[] counts = new int[2];
        for (JsonElement hw : myHomework(req, null)) {
            int status = hw.getAsJsonObject().get("myAssignmentStatus").getAsInt();
            if (status < 2) {
                counts[status]++;
            }
        }
        JsonObject back = new JsonObject();
        back.addProperty("waitForCommit", counts[0]);
        back.addProperty("waitForMark", counts[1]);
        back.addProperty("answerCardForCommit", answerCards(req, 0, null).size());
        return back;
    }

    private JsonObject myAnswer(Request req, String assignmentId) {
        myHomework(req, assignmentId);
        for (JsonElement e : data.getAsJsonArray("answers")) {
            JsonObject answer = e.getAsJsonObject();
            if (answer.get("schoolAssignmentId").getAsString().equals(assignmentId)
                    && answer.get("studentUserId").getAsString().equals(req.user().get("id").getAsString())) {
                return answer;
            }
        }
        throw new ApiError("50005-assignment-0001", "作业不存在");
    }

    /** Hands in the answer files (again, while not marked, before the end): the answer waits for marking. */
    private Object submitAnswer(Request req) {
        JsonObject body = req.json == null ? new JsonObject() : req.json.getAsJsonObject();
        String id = body.has("schoolAssignmentId") ? body.get("schoolAssignmentId").getAsString() : "";
        JsonObject answer = myAnswer(req, id);
        JsonObject a = assignment(id);
        JsonArray files = body.has("studentAnswerResourceVOs") ? body.getAsJsonArray("studentAnswerResourceVOs") : new JsonArray();
        if (a.get("status").getAsInt() >= 3 || a.get("endTime").getAsLong() < System.currentTimeMillis()
                || answer.get("status").getAsInt() == 2) {
            throw new ApiError("50005-assignment-0007", "作业已截止，不能提交");
        }
        if (files.size() == 0) {
            throw new ApiError("40000002", "缺少参数 studentAnswerResourceVOs");
        }
        long now = System.currentTimeMillis();
        JsonArray resources = new JsonArray();
        for (JsonElement file : files) {
            JsonObject f = file.getAsJsonObject().deepCopy();
            f.add("studentAnswerId", answer.get("id"));
            f.addProperty("gmtCreated", now);
            f.addProperty("gmtModified", now);
            JsonObject r = new JsonObject();
            r.add("studentAnswerResourceVO", f);
            resources.add(r);
        }
        answer.add("answerResourceVOS", resources);
        answer.addProperty("status", 1);
        answer.addProperty("submitTime", now);
        return null;
    }

    /** A marked or closed homework leaves the student's list; the teacher keeps the answer. */
    private Object deleteAnswer(Request req) {
        String id = req.require("assignmentId");
        if (myHomework(req, id).get(0).getAsJsonObject().get("myAssignmentStatus").getAsInt() < 2) {
            throw new ApiError("50005-assignment-0003", "作业未完成，不能删除");
        }
        myAnswer(req, id).addProperty("deleted", true);
        return null;
    }

    /** The user's answer cards of questionTypes: status -1 all, 2 both closed states (cancelled 2, ended 3); or the one relaId. */
    private JsonArray answerCards(Request req, int status, String relaId) {
        String userId = req.user().get("id").getAsString();
        String types = "," + (isEmpty(req.param("questionTypes")) ? "" : req.param("questionTypes")) + ",";
        JsonArray mine = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("answerCards")) {
            JsonObject card = e.getAsJsonObject();
            int s = card.get("questionStatus").getAsInt();
            boolean match = relaId != null ? card.get("relaId").getAsString().equals(relaId)
                    : (status < 0 || s == status || status == 2 && s == 3)
                    && (types.equals(",,") || types.contains("," + card.get("questionType").getAsString() + ","));
            if (card.get("userId").getAsString().equals(userId) && match) {
                mine.add(card);
            }
        }
        return mine;
    }

    /** DatiDetailDialogInfo of the user's card with that question id and sign. */
    private JsonObject answerCardConfirm(Request req) {
        String questionId = req.require("questionId");
        for (JsonElement card : answerCards(req, -1, null)) {
            JsonObject c = card.getAsJsonObject();
            if (c.get("questionIdStr").getAsString().equals(questionId) && c.get("sign").getAsString().equals(req.param("sign"))) {
                JsonObject back = new JsonObject();
                for (String key : new String[] {"scoreSum", "questionNum", "answerTime"}) {
                    back.add(key, c.get(key));
                }
                return back;
            }
        }
        throw new ApiError("50005-card-0001", "答题卡不存在");
    }

    private Object deleteAnswerCard(Request req) {
        JsonArray cards = answerCards(req, -1, req.require("relaId"));
        if (cards.size() == 0) {
            throw new ApiError("50005-card-0001", "答题卡不存在");
        }
        data.getAsJsonArray("answerCards").remove(cards.get(0));
        return null;
    }

    // ===== Courses, orders, payment and reports =====

    /** The items under key whose userId is the logged-in user's. */
    private JsonArray mine(String key, Request req) {
        String userId = req.user().get("id").getAsString();
        JsonArray mine = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(key)) {
            if (item.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                mine.add(item);
            }
        }
        return mine;
    }

    private JsonObject myReport(Request req) {
        JsonObject report = find(mine("reports", req), "lessonId", req.require("lessonId"));
        if (report == null) {
            throw new ApiError("40000002", "报告不存在");
        }
        return report;
    }

    private JsonObject ticket(Request req) {
        req.user();
        JsonObject back = new JsonObject();
        back.addProperty("ticket", UUID.randomUUID().toString().replace("-", ""));
        return back;
    }

    private JsonObject course(String id) {
        JsonObject course = find(data.getAsJsonArray("courses"), "id", id);
        if (course == null) {
            throw new ApiError("40000002", "课程不存在");
        }
        return course;
    }

    private static boolean has(JsonObject item, String listKey, JsonElement userId) {
        return item.has(listKey) && item.getAsJsonArray(listKey).contains(userId);
    }

    /** CenterDetailBack: the course as this user sees it and its next lesson not yet over. */
    private JsonObject courseDetail(Request req) {
        JsonObject course = course(req.require("courseId")).deepCopy();
        JsonElement userId = req.user().get("id");
        course.addProperty("isJoined", has(course, "joined", userId));
        course.addProperty("isAuditionJoin", has(course, "auditionJoined", userId));
        JsonObject back = new JsonObject();
        for (JsonElement group : course.getAsJsonArray("lessonGroupList")) {
            for (JsonElement lesson : group.getAsJsonObject().getAsJsonArray("lessonList")) {
                if (!back.has("nextLessonVo") && lesson.getAsJsonObject().get("lessonEndTime").getAsLong() > System.currentTimeMillis()) {
                    back.add("nextLessonVo", lesson);
                }
            }
        }
        back.add("courseVo", course);
        return back;
    }

    private JsonObject unpaidOrder(Request req, String courseId) {
        for (JsonElement order : mine("orders", req)) {
            JsonObject o = order.getAsJsonObject();
            if (o.get("courseId").getAsString().equals(courseId) && o.get("itemOrderStatus").getAsInt() == 0) {
                return o;
            }
        }
        return null;
    }

    /** CanBuyInfo: an unpaid order of this course is named; a joined course can't be bought again. */
    private JsonObject canBuy(Request req) {
        JsonObject course = course(req.require("courseId"));
        JsonObject unpaid = unpaidOrder(req, req.require("courseId"));
        JsonObject back = new JsonObject();
        back.addProperty("existOrderId", unpaid == null ? 0 : unpaid.get("orderId").getAsLong());
        back.addProperty("canBuy", unpaid == null && !has(course, "joined", req.user().get("id")));
        return back;
    }

    private JsonObject joinAudition(Request req) {
        JsonObject course = course(req.require("courseId"));
        JsonObject back = new JsonObject();
        back.addProperty("joinResult", course.get("isAudition").getAsBoolean());
        if (back.get("joinResult").getAsBoolean() && !has(course, "auditionJoined", req.user().get("id"))) {
            course.getAsJsonArray("auditionJoined").add(req.user().get("id"));
        } else if (!back.get("joinResult").getAsBoolean()) {
            back.addProperty("checkMsg", "该课程不支持试听");
        }
        return back;
    }

    /** OrderBack: a new order of the course; a free one is paid at once and joins the course. */
    private JsonObject buyCourse(Request req) {
        JsonObject course = course(req.require("courseId"));
        JsonElement userId = req.user().get("id");
        if (has(course, "joined", userId) || !course.get("canSellFront").getAsBoolean()) {
            throw new ApiError("40000002", "该课程无法报名");
        }
        JsonArray orders = data.getAsJsonArray("orders");
        long id = 501;
        for (JsonElement o : orders) {
            id = Math.max(id, o.getAsJsonObject().get("orderId").getAsLong() + 1);
        }
        long now = System.currentTimeMillis();
        long price = course.get("itemPriceNow").getAsLong();
        JsonObject order = new JsonObject();
        order.add("userId", userId);
        order.addProperty("orderId", id);
        order.addProperty("payOrderId", id + 1000);
        order.addProperty("itemOrderId", id + 2000);
        order.addProperty("payTaskId", id + 3000);
        order.addProperty("itemOrderSerial", "DD" + now + id);
        for (String key : new String[]{"courseName", "courseType", "itemCovers", "schoolName", "courseSubjectNumber"}) {
            order.add(key, course.get(key));
        }
        order.add("courseId", course.get("id"));
        order.add("courseIsCombine", course.get("isCombine"));
        order.add("courseLessonCount", course.get("lessonCount"));
        order.addProperty("priceOne", price);
        order.addProperty("priceTotal", price);
        order.addProperty("gmtOrderCreated", now);
        order.addProperty("gmtAutoClosed", now + 15 * 60 * 1000);
        order.addProperty("itemOrderStatus", price > 0 ? 0 : 1);
        if (price == 0) {
            order.addProperty("payTime", now);
            course.getAsJsonArray("joined").add(userId);
        }
        orders.add(order);
        JsonObject back = new JsonObject();
        back.addProperty("needPay", price > 0);
        back.add("payOrderId", order.get("payOrderId"));
        return back;
    }

    /** The user's orders whose status is listed, newest first; refunds also by refund status. */
    private JsonObject orders(Request req) {
        List<String> statuses = List.of(req.require("orderStatus").split(","));
        String refundStatuses = req.param("refundStatusList");
        JsonArray list = new JsonArray();
        JsonArray mine = mine("orders", req);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject order = closeIfDue(mine.get(i).getAsJsonObject());
            boolean refundOk = isEmpty(refundStatuses) || (order.has("refundStatus")
                    && List.of(refundStatuses.split(",")).contains(order.get("refundStatus").getAsString()));
            if (statuses.contains(order.get("itemOrderStatus").getAsString()) && refundOk) {
                list.add(order);
            }
        }
        return req.page(list);
    }

    /** An unpaid order past its close time is closed, as the server's timer would. */
    private static JsonObject closeIfDue(JsonObject order) {
        if (order.get("itemOrderStatus").getAsInt() == 0 && order.get("gmtAutoClosed").getAsLong() <= System.currentTimeMillis()) {
            order.addProperty("itemOrderStatus", -1);
        }
        return order;
    }

    private JsonObject myOrder(Request req, String key) {
        JsonObject order = find(mine("orders", req), key, req.require(key));
        if (order == null) {
            throw new ApiError("40000002", "订单不存在");
        }
        return closeIfDue(order);
    }

    private JsonObject orderDetail(Request req) {
        JsonObject back = new JsonObject();
        back.addProperty("systemDate", System.currentTimeMillis());
        back.add("orderInfo", myOrder(req, "orderId"));
        return back;
    }

    private Object closeOrder(Request req) {
        JsonObject order = myOrder(req, "orderId");
        if (order.get("itemOrderStatus").getAsInt() != 0) {
            throw new ApiError("40000002", "订单状态已变更");
        }
        order.addProperty("itemOrderStatus", -1);
        return null;
    }

    /** PayInfo of an unpaid order, with the pay gateway of this server. */
    private JsonObject payInfo(Request req) {
        JsonObject order = myOrder(req, "payOrderId");
        if (order.get("itemOrderStatus").getAsInt() != 0) {
            throw new ApiError("40000002", "订单状态已变更");
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"payTaskId", "itemOrderId", "itemOrderSerial", "userId", "itemOrderStatus"}) {
            info.add(key, order.get(key));
        }
        info.add("amout", order.get("priceTotal"));
        info.add("paySubject", order.get("courseName"));
        info.addProperty("needPay", true);
        info.addProperty("payGatewayUrl", baseUrl + "pay/gateway");
        info.addProperty("alipayOpenId", "stand-in");
        return info;
    }

    /** The gateway's sign data for Alipay, for the order whose payTaskId is cpOrderId. */
    private JsonObject payGateway(Request req) {
        JsonObject params = GSON.fromJson(req.require("params"), JsonObject.class);
        JsonObject order = find(data.getAsJsonArray("orders"), "payTaskId", params.get("cpOrderId").getAsString());
        JsonObject back = new JsonObject();
        boolean ok = order != null && "10005901".equals(params.get("FuncTag").getAsString())
                && order.get("priceTotal").getAsLong() == params.get("payMoney").getAsLong();
        back.addProperty("TagCode", ok ? "0" : "1");
        if (ok) {
            back.add("orderId", order.get("orderId"));
            back.addProperty("signData", "out_trade_no=" + order.get("itemOrderSerial").getAsString()
                    + "&total_amount=" + order.get("priceTotal").getAsLong() + "&sign=" + md5(order.toString()));
        }
        return back;
    }

    private JsonObject orderStatus(Request req) {
        JsonObject order = myOrder(req, "itemOrderId");
        JsonObject back = new JsonObject();
        back.add("orderId", order.get("orderId"));
        back.add("status", order.get("itemOrderStatus"));
        return back;
    }

    // ===== Class room API =====

    /** KCUser for the seed user whose id or username is userNo (a new student if none), with a fresh token. */
    private JsonObject exchangeToken(Request req) {
        String authKey = req.header("token");
        if (authKey == null || authKey.isEmpty()) {
            throw new ApiError(ROOM_TOKEN_WRONG, "token 错误");
        }
        JsonObject room = room(req.header("roomId"));
        if (!authKey.equals(room.get("studentRoomCode").getAsString())
                && !authKey.equals(room.get("teacherRoomCode").getAsString())) {
            throw new ApiError(ROOM_TOKEN_WRONG, "token 错误");
        }
        if ("ended".equals(room.get("state").getAsString())) {
            throw new ApiError(ROOM_STATE_WRONG, "classroom state incorrect");
        }
        String userNo = req.require("userNo");
        JsonObject user = findUser("id", userNo);
        user = user != null ? user : findUser("username", userNo);
        String nickname = req.param("nickname");
        String portrait = req.param("portrait");
        if (user == null) {
            user = newStudent(userNo, nickname, portrait);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        roomTokens.put(token, user);
        JsonObject kcUser = new JsonObject();
        kcUser.add("userId", user.get("id"));
        kcUser.addProperty("nickname", isEmpty(nickname) ? user.get("nickName").getAsString() : nickname);
        kcUser.addProperty("portrait", isEmpty(portrait) ? user.get("avatar").getAsString() : portrait);
        kcUser.addProperty("identity", identity(user));
        kcUser.addProperty("token", token);
        kcUser.addProperty("total", points(user.get("id").getAsString()));
        return kcUser;
    }

    private int points(String userId) {
        JsonElement points = data.getAsJsonObject("points").get(userId);
        return points == null ? 0 : points.getAsInt();
    }

    /** Adds points (may be negative) to pointUserId and answers the new count. */
    private Object addPoints(Request req) {
        roomUser(req);
        String pointUserId = req.require("pointUserId");
        int total = points(pointUserId) + req.intParam("points", 0);
        data.getAsJsonObject("points").addProperty(pointUserId, total);
        return total;
    }

    private JsonObject roomUser(Request req) {
        JsonObject user = roomTokens.get(String.valueOf(req.header("token")));
        if (user == null) {
            throw new ApiError(ROOM_TOKEN_WRONG, "token 错误");
        }
        return user;
    }

    private JsonObject newStudent(String userNo, String nickname, String portrait) {
        long id = 10000;
        for (JsonElement u : data.getAsJsonArray("users")) {
            id = Math.max(id, u.getAsJsonObject().get("id").getAsLong());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("username", userNo);
        user.addProperty("nickName", isEmpty(nickname) ? userNo : nickname);
        user.addProperty("personName", isEmpty(nickname) ? userNo : nickname);
        user.addProperty("avatar", isEmpty(portrait) ? baseUrl + "files/avatar.png" : portrait);
        user.addProperty("userType", "1");
        data.getAsJsonArray("users").add(user);
        return user;
    }

    /** The room (RoomInfo) with that id; 40012101 when there is none. */
    private JsonObject room(String roomId) {
        JsonObject room = find(data.getAsJsonArray("rooms"), "roomId", String.valueOf(roomId));
        if (room == null) {
            throw new ApiError(ROOM_INVALID, "classroom not exist");
        }
        return room;
    }

    /** RoomInfo, without the codes that let one in. */
    private JsonObject roomInfo(Request req) {
        roomUser(req);
        JsonObject info = room(req.header("roomId")).deepCopy();
        info.remove("studentRoomCode");
        info.remove("teacherRoomCode");
        return info;
    }

    /** The room's identity of a user: 2 teacher, 4 assistant, 1 student. */
    private static int identity(JsonObject user) {
        String type = user == null ? "1" : user.get("userType").getAsString();
        return "2".equals(type) || "4".equals(type) ? Integer.parseInt(type) : 1;
    }

    /** IMUser: the chat room of the room, and an IM token "<imUserId>:<secret>" for the IM client. */
    private JsonObject chatRoom(Request req) {
        JsonObject user = roomUser(req);
        room(req.header("roomId"));
        String imUserId = "kk_" + user.get("id").getAsString();
        JsonObject im = new JsonObject();
        im.add("userId", user.get("id"));
        im.addProperty("imUserId", imUserId);
        im.addProperty("imToken", imUserId + ":" + UUID.randomUUID().toString().replace("-", ""));
        im.addProperty("env", "kk");
        im.addProperty("chatRoomId", "room_" + req.header("roomId"));
        return im;
    }

    /** VersionBack: the room page needs an update (status 2, with its package) unless the app has the latest. */
    private JsonObject webVersion(Request req) {
        JsonObject web = data.getAsJsonObject("webVersion").deepCopy();
        web.addProperty("status", web.get("verName").getAsString().equals(req.require("webVersion")) ? 0 : 2);
        JsonObject back = new JsonObject();
        back.add("web", web);
        return back;
    }

    /** NoticeListBack: the room's notices, newest first, and when the user last read them (0: never). */
    private JsonObject notices(Request req) {
        JsonArray list = new JsonArray();
        for (JsonElement notice : data.getAsJsonArray("notices")) {
            if (notice.getAsJsonObject().get("roomId").getAsString().equals(req.header("roomId"))) {
                list.add(notice);
            }
        }
        JsonElement read = data.getAsJsonObject("noticeReplies").get(noticeReader(req));
        JsonObject back = new JsonObject();
        back.addProperty("lastReplyTime", read == null ? 0 : read.getAsLong());
        back.addProperty("total", list.size());
        back.add("list", list);
        return back;
    }

    /** "userId@roomId": whose reading of which room's notices. */
    private String noticeReader(Request req) {
        return roomUser(req).get("id").getAsString() + "@" + room(req.header("roomId")).get("roomId").getAsString();
    }

    /** Keeps a key-point mark (a picture the user uploaded) of the user in the room. */
    private Object addKeyPoint(Request req) {
        JsonObject mark = new JsonObject();
        mark.addProperty("roomId", room(req.header("roomId")).get("roomId").getAsString());
        mark.add("userId", roomUser(req).get("id"));
        mark.addProperty("fileUrl", req.require("fileUrl"));
        data.getAsJsonArray("keypoints").add(mark);
        return null;
    }

    /** A courseware package "<sid>.zip" as the page names it: a zip holding the courseware's index.html. */
    private byte[] courseware(Request req) {
        JsonElement page = data.getAsJsonObject("coursewares").get(req.path.replaceAll(".*/|\\.zip$", ""));
        if (page == null) {
            throw new ApiError("404", "no such courseware: " + req.path);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            zip.write(page.getAsString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ===== Plumbing =====

    private void mainApi(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), Envelope.MAIN, handler));
    }

    private void roomApi(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), Envelope.ROOM, handler));
    }

    private void page(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), Envelope.PAGE, handler));
    }

    private void file(String method, String path, Handler handler) {
        routes.add(new Route(method, path.split("/"), Envelope.FILE, handler));
    }

    private Route find(Request req) {
        String[] segments = req.path.split("/");
        for (Route route : routes) {
            if (route.method.equals(req.method) && route.segments.length == segments.length) {
                boolean same = true;
                for (int i = 0; i < segments.length && same; i++) {
                    same = route.segments[i].equals("*") || route.segments[i].equals(segments[i]);
                }
                if (same) {
                    return route;
                }
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String rawPath = exchange.getRequestURI().getPath();
            Envelope envelope = rawPath.matches("/+(api|public)/.*") ? Envelope.ROOM : Envelope.MAIN;
            try {
                Request req = Request.read(exchange);
                Route route = find(req);
                if (route == null) {
                    send(exchange, 404, envelope(envelope, null, new ApiError("404", "no such path: " + req.path)));
                    return;
                }
                envelope = route.envelope;
                String token = req.header("loginToken");
                if (envelope == Envelope.MAIN && !isEmpty(token)) {
                    req.user = loginTokens.get(token);
                    req.user();
                }
                Object payload = route.handler.handle(req);
                if (envelope == Envelope.FILE) {
                    byte[] bytes = (byte[]) payload;
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.getResponseHeaders().set("ETag", md5(new String(bytes == null ? new byte[0] : bytes, StandardCharsets.ISO_8859_1)));
                    exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null || bytes.length == 0 ? -1 : bytes.length);
                    if (bytes != null && bytes.length > 0) {
                        exchange.getResponseBody().write(bytes);
                    }
                } else if (envelope == Envelope.PAGE) {
                    write(exchange, 200, "text/html;charset=UTF-8", payload.toString());
                } else {
                    send(exchange, 200, envelope(envelope, payload, null));
                }
            } catch (ApiError e) {
                send(exchange, envelope == Envelope.FILE ? 404 : 200, envelope(envelope, null, e));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, envelope(envelope, null, new ApiError("500", String.valueOf(e))));
            }
        }
    }

    private static JsonObject envelope(Envelope envelope, Object payload, ApiError error) {
        JsonElement tree = GSON.toJsonTree(payload);
        boolean isList = tree.isJsonObject() && tree.getAsJsonObject().has("list");
        int total = isList ? tree.getAsJsonObject().get("total").getAsInt() : 0;
        JsonObject json = new JsonObject();
        if (envelope == Envelope.ROOM) {
            json.addProperty("code", error == null ? "0" : error.code);
            json.addProperty("errorMsg", error == null ? "" : error.getMessage());
            json.add("data", tree);
        } else {
            json.addProperty("success", error == null);
            json.addProperty("errorCode", error == null ? "" : error.code);
            json.addProperty("msg", error == null ? "" : error.getMessage());
            json.add("object", tree);
        }
        json.addProperty("total", total);
        return json;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        write(exchange, status, "application/json;charset=UTF-8", GSON.toJson(body));
    }

    private static void write(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the seed; "${server}" in it becomes this server's base URL. */
    private static JsonObject loadSeed(String baseUrl) throws IOException {
        try (InputStream in = ServerStandIn.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) {
                throw new IOException("/server/seed.json is not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${server}", baseUrl);
            return GSON.fromJson(text, JsonObject.class);
        }
    }

    private JsonObject findUser(String key, String value) {
        return find(data.getAsJsonArray("users"), key, value);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts the plain password to login/page, which checks it as loginByUsername does. */
    private static final String LOGIN_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
            <title>登录</title></head>
            <body>
            <form id="login">
              <p><input name="username" placeholder="用户名"></p>
              <p><input name="password" type="password" placeholder="密码"></p>
              <p><button type="submit">登录</button></p>
              <p id="msg"></p>
            </form>
            <script>
            document.getElementById('login').onsubmit = function (e) {
                e.preventDefault();
                var xhr = new XMLHttpRequest();
                xhr.open('POST', '/login/page');
                xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
                xhr.onload = function () {
                    var r = JSON.parse(xhr.responseText);
                    if (r.success) {
                        brateraClient.onLoginResponse(JSON.stringify(r.object));
                    } else {
                        document.getElementById('msg').textContent = r.msg;
                    }
                };
                xhr.send(new URLSearchParams(new FormData(this)).toString());
            };
            </script>
            </body></html>
            """;


    /** Courses the user teaches (teacherUserId) or has joined. */
    private JsonArray myCourses(JsonObject user) {
        JsonArray mine = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            if (user.get("id").equals(course.get("teacherUserId")) || has(course, "joined", user.get("id"))) {
                mine.add(course);
            }
        }
        return mine;
    }


    /** The lessons of the user's courses that start between startTime and endTime, by start. */
    private JsonArray lessons(Request req) {
        long start = Long.parseLong(req.require("startTime"));
        long end = Long.parseLong(req.require("endTime"));
        List<JsonElement> courseIds = new ArrayList<>();
        for (JsonElement course : myCourses(req.user())) {
            courseIds.add(course.getAsJsonObject().get("id"));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement l : data.getAsJsonArray("lessons")) {
            JsonObject lesson = l.getAsJsonObject();
            long time = lesson.get("lessonStartTime").getAsLong();
            if (courseIds.contains(lesson.get("courseId")) && time >= start && time <= end) {
                found.add(lesson);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("lessonStartTime").getAsLong(), b.get("lessonStartTime").getAsLong()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return list;
    }


    /** {"yyyy-MM-dd": number of lessons} for the days in the range that have lessons. */
    private JsonObject dailyLessonCount(Request req) {
        JsonObject days = new JsonObject();
        for (JsonElement lesson : lessons(req)) {
            String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(lesson.getAsJsonObject().get("lessonStartTime").getAsLong());
            days.addProperty(day, days.has(day) ? days.get(day).getAsInt() + 1 : 1);
        }
        return days;
    }


    /** The user's notifications, newest first. */
    private JsonArray messages(JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : data.getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("userId").equals(user.get("id"))) {
                found.add(m.getAsJsonObject());
            }
        }
        found.sort((a, b) -> Long.compare(b.get("sendTime").getAsLong(), a.get("sendTime").getAsLong()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return list;
    }


    private JsonObject unreadCount(Request req) {
        int unread = 0;
        for (JsonElement m : messages(req.user())) {
            unread += m.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
        }
        JsonObject back = new JsonObject();
        back.addProperty("unreadCount", unread);
        return back;
    }


    /** Marks all the user's messages read, or deletes them. */
    private Object markMessages(JsonObject user, boolean delete) {
        JsonArray all = data.getAsJsonArray("messages");
        for (JsonElement m : messages(user)) {
            if (delete) {
                all.remove(m);
            } else {
                m.getAsJsonObject().addProperty("read", true);
            }
        }
        return true;
    }


    /**
     * A seed lesson gives its day relative to today ("dayOffset"), its start ("startMinute" after
     * midnight) and length ("minutes"): its times and status (1 not started, 2 in progress, 3
     * ended) are set from them.
     */
    private void schedule() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        long midnight = today.getTimeInMillis() / 1000 * 1000;
        long now = System.currentTimeMillis();
        for (JsonElement l : data.getAsJsonArray("lessons")) {
            JsonObject lesson = l.getAsJsonObject();
            if (lesson.has("dayOffset")) {
                today.setTimeInMillis(midnight);
                today.add(java.util.Calendar.DAY_OF_MONTH, lesson.get("dayOffset").getAsInt());
                long start = today.getTimeInMillis() + lesson.get("startMinute").getAsLong() * 60000;
                long end = start + lesson.get("minutes").getAsLong() * 60000;
                lesson.addProperty("lessonStartTime", start);
                lesson.addProperty("lessonEndTime", end);
                lesson.addProperty("lessonStatus", now < start ? 1 : now < end ? 2 : 3);
            }
        }
    }
}
