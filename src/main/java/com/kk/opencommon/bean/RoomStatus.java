/*
 * Gson-mapped room state with optional roll call and question parts, each read into its own nested
 * class.
 */
package com.kk.opencommon.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class RoomStatus {

    public int status;
    public int duration;
    public RollCall rollcall;
    public Question question;
    /**
     * Both flags default to true and keep that value when the response omits them.
     */
    public boolean chat = true;
    public boolean selfChat = true;

    @Keep
    public class RollCall {
        public int duration;
        public int length;

    }
    @Keep
    public class Question {
        public int qt;
        public int optionNum;
        public List<Integer> answers;

    }


}
