/*
 * Maps a video resource's JSON through Gson: size reads fileSize, poster reads facadePictureUrl
 * and name reads resourceName, while the other fields use their own names.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class VideoInfo {
    @SerializedName("fileSize")
    public int size;
    @SerializedName("facadePictureUrl")
    public String poster;
    public String url;
    @SerializedName("resourceName")
    public String name;
    public long id;
    public String serialNumber;
    public boolean hasWatch;
    public long resourceProgress;
}
