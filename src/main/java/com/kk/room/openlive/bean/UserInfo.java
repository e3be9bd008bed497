/*
 * Data holder for a user's room session. Each new instance fills in client type 2, the device id,
 * the app version and the Android release when it is built. The session fields start at zero,
 * false or null until they are set.
 */
package com.kk.room.openlive.bean;

import android.os.Build;
import android.support.annotation.Keep;

import app.util2.AppUtils;

@Keep
public class UserInfo {
    // client type
    public int p = 2;

    // device id
    public String du = AppUtils.getDeviceUniqueId();

    // app version
    public String av = AppUtils.getVersionName();

    // Android release
    public String sv = Build.VERSION.RELEASE;

    public int userId;

    public int roomId;

    public String token;

    public String portrait;

    public boolean hasMic, hasCamera;

    public int identity;

    public String nickname;

    public int starNum;

    /**
     * Lists only the session fields; the four client fields p, du, av and sv are left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", roomId=" + roomId +
                ", token='" + token + '\'' +
                ", portrait='" + portrait + '\'' +
                ", hasMic=" + hasMic +
                ", hasCamera=" + hasCamera +
                ", identity=" + identity +
                ", nickname='" + nickname + '\'' +
                ", starNum=" + starNum +
                '}';
    }


}
