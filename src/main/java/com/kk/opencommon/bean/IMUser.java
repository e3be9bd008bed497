/*
 * Plain data holder for chat-room login details, kept by @Keep; toString prints userId, imUserId
 * and imToken but leaves out env and chatRoomId.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

@Keep
public class IMUser {

    public int userId;
    public String imUserId;
    public String imToken;

    public String env;
    public String chatRoomId;


    @Override
    public String toString() {
        return "IMUser{" +
                "userId=" + userId +
                ", imUserId='" + imUserId + '\'' +
                ", imToken='" + imToken + '\'' +
                '}';
    }
}
