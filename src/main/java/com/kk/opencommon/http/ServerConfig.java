/*
 * Keeps the chosen server environment in one static field and derives names, labels and the base
 * URL from it. The switchTo methods go through setEnvironment, which stores the new mode, saves it
 * in UserSession and resets ApiManager. ServerAddress.getCurrentUrl reads the same field on every
 * call, so later lookups follow a switch.
 */
package com.kk.opencommon.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import util.DebugConfig;
import com.kk.common.http.EnvConfig;
import app.util2.UserSession;

public class ServerConfig {


	/**
	 * 服务器类型
	 */
	public static class ServerType {

		public static final int PRODUCTION = 0;
		public static final int QA = 1;
		public static final int DEVELOPMENT = 2;
		public static final int EXTERNAL = 3;
		/**
		 * SOURCE retention drops this marker at compile time, so nothing checks the int values at
		 * runtime.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface ServerTypeDef {}
	}

	/**
	 * Starts as DEVELOPMENT when DebugConfig.debug is true and as PRODUCTION otherwise.
	 */
	private static @ServerType.ServerTypeDef
	int environment = DebugConfig.debug ? ServerType.DEVELOPMENT : ServerType.PRODUCTION;

	/**
	 * Returns false and does nothing when the mode is unchanged, which skips the session write and
	 * the reset. Any int is accepted: after setEnvironment(7), getEnvironmentName and
	 * getCurrentUrl fall back to production, while isProduction is false.
	 */
	public static boolean setEnvironment(int serverMode) {
		if (environment == serverMode) {
			return false;
		}
		// The field is updated before the reset, so anything reading the environment during it
		// sees the new mode.
		environment = serverMode;
		UserSession.getInstance().setServerMode(serverMode);
		ApiManager.getInstance().reset();
		return true;
	}

	public static boolean switchToQa() {
		return setEnvironment(ServerType.QA);
	}

	public static boolean switchToExternal() {
		return setEnvironment(ServerType.EXTERNAL);
	}

	public static boolean switchToProduction() {
		return setEnvironment(ServerType.PRODUCTION);
	}

	public static boolean switchToDevelopment() {
		return setEnvironment(ServerType.DEVELOPMENT);
	}

	public static boolean isQa() {
		return environment == ServerType.QA;
	}

	public static boolean isExternal() {
		return environment == ServerType.EXTERNAL;
	}

	public static boolean isDevelopment() {
		return environment == ServerType.DEVELOPMENT;
	}

	public static boolean isProduction() {
		return environment == ServerType.PRODUCTION;
	}

	public static int getEnvironment() {
		return environment;
	}

	public static String getEnvironmentName() {
		String env;
		switch (environment){
			case ServerType.DEVELOPMENT:
				env = "development";
				break;
			case ServerType.QA:
			// EXTERNAL gets the same qa name as QA.
			case ServerType.EXTERNAL:
				env = "qa";
				break;
			case ServerType.PRODUCTION:
			default:
				env = "production";
				break;
		}
		return env;
	}

	public static String getServerLabel(@ServerType.ServerTypeDef int type) {
		switch (type) {
			default:
			case ServerType.PRODUCTION:
				return "正式服";
			case ServerType.QA:
				return "QA服";
			case ServerType.DEVELOPMENT:
				return "开发服";
            case ServerType.EXTERNAL:
                return "外网访问";
		}
	}

	public enum ServerAddress {
		/**
		 * The constructor takes its arguments in the order production, development, qa, external,
		 * which differs from the ServerType numbering.
		 */
		SERVER("https://api.service.example/", "http://10.4.12.112:8769/", "http://10.4.13.240:8769", "http://203.0.113.10:8769");
		private String productionUrl;
		private String developmentUrl;
		private String qaUrl;
		private String externalUrl;

		ServerAddress(String productionUrl, String developmentUrl, String qaUrl, String externalUrl) {
			this.productionUrl = productionUrl;
			this.developmentUrl = developmentUrl;
			this.qaUrl = qaUrl;
			this.externalUrl = externalUrl;
		}

		public String getCurrentUrl() {
			switch (environment) {
				case ServerType.DEVELOPMENT:
					return EnvConfig.localUrl(this.developmentUrl);
				case ServerType.QA:
					return EnvConfig.localUrl(this.qaUrl);
                case ServerType.EXTERNAL:
                    return EnvConfig.localUrl(this.externalUrl);
				default:
				case ServerType.PRODUCTION:
					return EnvConfig.localUrl(this.productionUrl);
			}
		}
	}
}
