/*
 * Holds a room's status snapshot with optional nested rollcall and question parts, both null until
 * assigned.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 房间状态
 */
@Keep
public class RoomStatus {
    public int status;
    public int duration;
    /**
     * Starts true, so it stays true unless something overwrites it.
     */
    public boolean chat = true;
    public Rollcall rollcall;
    public Question question;

    public class Rollcall {
        public int totalNum;
        public int signedNum;
    }

    public class Question {
        public int questionId;
        public List<Integer> answerOptions;
    }
}
