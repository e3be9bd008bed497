/*
 * Plain holder of three homework counts, read and written through getters and setters, with each
 * count defaulting to 0.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class HomeworkCount {

    private int waitForCommit;
    private int waitForMark;

    public int getWaitForCommit() {
        return waitForCommit;
    }

    public void setWaitForCommit(int waitForCommit) {
        this.waitForCommit = waitForCommit;
    }

    public int getWaitForMark() {
        return waitForMark;
    }

    public void setWaitForMark(int waitForMark) {
        this.waitForMark = waitForMark;
    }

    public int getAnswerCardForCommit() {
        return answerCardForCommit;
    }

    public void setAnswerCardForCommit(int answerCardForCommit) {
        this.answerCardForCommit = answerCardForCommit;
    }

    /**
     * This field is declared after its accessors; like the other two counts it accepts any int
     * without a check.
     */
    private int answerCardForCommit;

}
