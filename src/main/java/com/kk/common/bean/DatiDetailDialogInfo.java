/*
 * Small holder of answer time, question count and score total; setters take ints that are widened
 * into a float score and a long-returned count.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class DatiDetailDialogInfo {

    private long answerTime;
    private int questionNum;
    private float scoreSum;

    public long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

    public float getScoreSum() {
        return scoreSum;
    }

    /**
     * The int argument is stored in a float field, so fractional totals cannot be set here.
     */
    public void setScoreSum(int scoreSum) {
        this.scoreSum = scoreSum;
    }

    /**
     * Returns the int field widened to long.
     */
    public long getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

}
