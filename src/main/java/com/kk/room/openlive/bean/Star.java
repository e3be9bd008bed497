/*
 * Plain holder of public fields with no logic; @Keep stops code shrinking from removing or
 * renaming the class and its fields.
 */
package com.kk.room.openlive.bean;

import android.support.annotation.Keep;

@Keep
public class Star {
    public int userId;
    public int toUserId;
    public boolean isFlower;
    public int count;
    public String nickname;
    public String portrait;
    public int total;

}
