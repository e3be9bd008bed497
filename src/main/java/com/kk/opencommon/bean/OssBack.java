/*
 * Gson-mapped result of the OSS token request. Each annotated field accepts two JSON key names;
 * for example, ossBucket is filled from either ossBucket or bucketName, so both response shapes
 * map to the same object.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OssBack {
    public String securityToken;
    public String expiration;

    @SerializedName(value = "ossEndpoint", alternate = "endpoint")
    public String ossEndpoint;

    @SerializedName(value = "ossRegion", alternate = "region")
    public String ossRegion;

    @SerializedName(value = "ossBucket", alternate = "bucketName")
    public String ossBucket;

    @SerializedName(value = "ossDomain", alternate = "namespace")
    public String ossDomain;

    @SerializedName(value = "ossAccessKey", alternate = "accessKeyId")
    public String ossAccessKey;

    @SerializedName(value = "ossAccessSecret", alternate = "accessKeySecret")
    public String ossAccessSecret;

    public String savePath;
}
