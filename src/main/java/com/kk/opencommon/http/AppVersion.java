/*
 * Holds an app version's numeric code and a URL in public fields, with no logic.
 */
package com.kk.opencommon.http;

/**
 * app 版本信息
 */
public class AppVersion {

    public int versionCode;

    public String url;
}
