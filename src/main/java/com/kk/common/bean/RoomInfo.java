/*
 * Holds room and channel fields publicly; toString lists every field except endTime and quotes the
 * three string fields, e.g. RoomInfo{appId=1, channelKey='k', roomId=2, roomRemark='r',
 * subject='s', startTime=0}.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class RoomInfo {
    public int appId;
    public String channelKey;
    public int roomId;
    public String roomRemark;
    public String subject;
    public long startTime;
    public long endTime;

    @Override
    public String toString() {
        return "RoomInfo{" +
                "appId=" + appId +
                ", channelKey='" + channelKey + '\'' +
                ", roomId=" + roomId +
                ", roomRemark='" + roomRemark + '\'' +
                ", subject='" + subject + '\'' +
                ", startTime=" + startTime +
                '}';
    }
}
