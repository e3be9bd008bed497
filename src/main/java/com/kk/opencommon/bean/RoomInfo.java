/*
 * Gson-mapped room description; playTool selects the media tool through the AGORA and WEBRTC
 * constants, and toString prints every instance field.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

@Keep
public class RoomInfo {
    public static final int AGORA = 1;
    public static final int WEBRTC = 2;

    public int appId;
    public String channelKey;
    public int roomId;
    public String roomRemark;
    public long startTime;
    public long endTime;
    public String subject;

    /**
     * Stays WEBRTC when the response has no playTool key, so isAgora is true only when the server
     * sends 1.
     */
    public int playTool = WEBRTC;

    public boolean isAgora() {
        return playTool == AGORA;
    }

    @Override
    public String toString() {
        return "RoomInfo{" +
                "appId=" + appId +
                ", channelKey='" + channelKey + '\'' +
                ", roomId=" + roomId +
                ", roomRemark='" + roomRemark + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", subject='" + subject + '\'' +
                ", playTool=" + playTool +
                '}';
    }
}
