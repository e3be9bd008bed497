/*
 * Keeps the app's current server environment in one static int, seeded from UserSession's saved
 * server mode when the class loads, and maps each ServerUrl entry to the address for that
 * environment. The use*Env methods all funnel into setEnv, which writes the choice back to
 * UserSession and has the Retrofit layer rebuilt so later requests use the new base address.
 * ServerUrl.getUrl reads getEnv() on every call instead of caching, then passes the result through
 * localUrl, which can point any host at one given by a system property.
 */
package com.kk.common.http;

import com.kk.common.UserSession;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EnvConfig {

    public final static int ENV_COUNT = 5;

    /**
     * Environment ids as plain ints; they are only compared against currentEnv and used in the
     * switch statements of getEnvName and getUrl.
     */
    public static class EnvType {
        public static final int FORMAL = 0;
        public static final int QA = 1;
        public static final int DEV = 2;
        public static final int EXTRANET = 3;

        /**
         * Kept only in source; it has no members and puts no limit on the int it marks.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface EnvTypeDef {

        }
    }

    /**
     * Read once at class load; afterwards only setEnv changes it, so a mode written to UserSession
     * from elsewhere is not seen here.
     */
    private static int currentEnv = UserSession.getInstance().getServerMode();

    /**
     * 切换到QA服
     */
    public static boolean useQaEnv() {
        return setEnv(EnvType.QA);
    }

    /**
     * Returns false and does nothing when env is already current, so repeated calls do not rebuild
     * the network layer; otherwise returns true. No range check is made, so an unknown int is
     * stored and later resolves to the formal name and formal URLs.
     */
    public static boolean setEnv(int env) {
        if (currentEnv == env) {
            return false;
        }
        // Assigned before the rebuild because RetrofitManager.reInit builds its base address
        // through getEnv(); the other order would build against the old environment.
        currentEnv = env;
        UserSession.getInstance().setServerMode(env);
        // 重新初始化服务器地址等参数
        CommonApi.initRetrofit().reInit();
        return true;
    }

    /**
     * 切换到外网测试环境
     */
    public static boolean useExtranetEnv() {
        return setEnv(EnvType.EXTRANET);
    }

    public static boolean useFormalEnv() {
        return setEnv(EnvType.FORMAL);
    }

    public static boolean useDevEnv() {
        return setEnv(EnvType.DEV);
    }

    public static boolean isQaEnv() {
        return currentEnv == EnvType.QA;
    }

    public static boolean isExtranetEnv() {
        return currentEnv == EnvType.EXTRANET;
    }

    public static boolean isDevEnv() {
        return currentEnv == EnvType.DEV;
    }

    public static boolean isFormalEnv() {
        return currentEnv == EnvType.FORMAL;
    }

    public static int getEnv() {
        return currentEnv;
    }

    /**
     * Unknown values fall through default and keep the formal-server name set at the declaration.
     */
    public static String getEnvName(@EnvType.EnvTypeDef int env) {
        String envName = "正式服";
        switch (env) {
            case EnvType.FORMAL:
                envName = "正式服";
                break;
            case EnvType.QA:
                envName = "QA服";
                break;
            case EnvType.DEV:
                envName = "开发服";
                break;
            case EnvType.EXTRANET:
                envName = "外网访问";
                break;
            default:
                break;
        }

        return envName;
    }

    /**
     * With the system property "app.server" set (e.g. http://127.0.0.1:8080/), every server URL
     * of the app points at that server in place of the host it names.
     */
    public static String localUrl(String url) {
        String server = System.getProperty("app.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+/?", server);
    }

    /**
     * Each entry holds one URL per environment; an entry given fewer than four URLs reuses
     * formalUrl for the missing ones. Several templates contain %n$s and %n$d placeholders and are
     * returned by getUrl still unformatted.
     */
    public enum ServerUrl {

        // 基础
        SERVER("https://service.classroom.example/", "http://203.0.113.10:8800/","http://10.4.7.243:80/", "http://203.0.113.10:8001"),
        LOGIN_URL("https://www.portal.example/container/mobile/dfClass.jsp?platform=", "https://portal.staging.example/container/mobile/dfClass.jsp?platform=", "https://portal.staging.example/container/mobile/dfClass.jsp?platform=", "https://portal.staging.example/container/mobile/dfClass.jsp?platform="),
        SERVICES("https://www.portal.example/container/mobile/df_agreement.jsp"),
        ABOUT_EVALUATE("http://system.eduyun.cn/bmp-web/getSpAppDetail_index?appId=%1$s&userId=%2$s"),
        ABOUT_REPORT("http://system.eduyun.cn/bmp-web/sysAppReport/appReport?appId=%1$s&userId=%2$s"),

        DATI_DETAIL("https://ask.classroom.example/m/student/answer/detail/%1$s/?userId=%2$d&sign=%3$s&userType=%4$d", "http://10.4.6.99:10001/m/student/answer/detail/%1$s/?userId=%2$d&sign=%3$s&userType=%4$d", "http://10.4.7.243:10001/m/student/answer/detail/%1$s/?userId=%2$d&sign=%3$s&userType=%4$d"),
        DATI_COMMIT("https://ask.classroom.example/m/answer/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s", "http://10.4.6.99:10001/m/answer/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s", "http://10.4.7.243:10001/m/answer/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s"),
        QUESTIONNAIRE("https://ask.classroom.example/m/questionnaire/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s", "http://10.4.7.243:10001/m/questionnaire/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s", "http://10.4.7.243:10001/m/questionnaire/%1$s?userId=%2$d&userType=%3$d&sign=%4$s&nickName=%5$s");

        private String formalUrl;
        private String devUrl;
        private String qaUrl;
        private String extranetUrl;

        ServerUrl(String formalUrl) {
            this.formalUrl = formalUrl;
            this.devUrl = formalUrl;
            this.qaUrl = formalUrl;
            this.extranetUrl = formalUrl;
        }

        /**
         * Two URLs: only DEV gets the second one; QA and extranet fall back to the formal URL.
         */
        ServerUrl(String formalUrl, String devUrl) {
            this.formalUrl = formalUrl;
            this.devUrl = devUrl;
            this.qaUrl = formalUrl;
            this.extranetUrl = formalUrl;
        }

        /**
         * Three URLs in the order formal, dev, qa; extranet falls back to the formal URL.
         */
        ServerUrl(String formalUrl, String devUrl, String qaUrl) {
            this.formalUrl = formalUrl;
            this.devUrl = devUrl;
            this.qaUrl = qaUrl;
            this.extranetUrl = formalUrl;
        }

        ServerUrl(String formalUrl, String devUrl, String qaUrl, String extranetUrl) {
            this.formalUrl = formalUrl;
            this.devUrl = devUrl;
            this.qaUrl = qaUrl;
            this.extranetUrl = extranetUrl;
        }



        /**
         * Resolved on every call, so a URL fetched before setEnv keeps the old host. An env
         * outside the four cases keeps formalUrl from the declaration.
         */
        public String getUrl() {
            String url = formalUrl;
            switch (EnvConfig.getEnv()) {
                case EnvType.FORMAL:
                    url = this.formalUrl;
                    break;
                case EnvType.QA:
                    url = this.qaUrl;
                    break;
                case EnvType.DEV:
                    url = this.devUrl;
                    break;
                case EnvType.EXTRANET:
                    url = this.extranetUrl;
                    break;
                default:
                    break;
            }
            return localUrl(url);
        }
    }

}
