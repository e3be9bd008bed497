/*
 * Declares the actions a room UI can send: roll call, understanding status, answers and questions,
 * pen size and colour, the unzip URL, hand raising and flowers. It also covers entering the room
 * with a UserInfo and reconnecting. No implementation appears here.
 */
package com.kk.room.openlive.room;

import app.callback.Callback2;
import com.kk.opencommon.bean.KCUser;
import com.kk.room.openlive.bean.UserInfo;

public interface RoomActionListener {
    void postRollcall();
    void postUnderstand(int status);
    void setUnZipUrl(String url,String fileId,int versionCode,String fileType);
    void setPensize(int penSize);
    void setToolColor(int colorId);
    void enterRoom(UserInfo userInfo);
    //重新连接服务器
    void reConnectWs();

    void postAnswer(String result);
    void againQuestion(String result);
    void askQuestion(String result);
    //发送手机状态信息
    void sendAppStatus(String power,boolean isStateOK,String message);
    //获取用户信息
    void getUserInfo(int userId, Callback2<KCUser> callback);
    void handUp(int userId,boolean status);
    void sendFlowerToTeacher(int count);

}
