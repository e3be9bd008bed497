/*
 * Plain data holder for one question card, with get/set pairs for ids, titles, status, score,
 * submit counts, times, and subject and lesson details, plus a toString for logging.
 * questionStatus is meant to hold one of the STATUS_* constants, but nothing here checks the
 * value. The class is neither Serializable nor Parcelable, so it is passed only by reference.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class DatiCard {
    private int totalSubmitNum;
    private int questionId;
    private String questionTitle;
    private String questionIdStr;
    private String sign;
    private int relaId;
    private int questionStatus;

    /**
     * Status codes for questionStatus. Because STATUS_TO_COMMIT is 0, a new card reports that
     * status until setQuestionStatus is called.
     */
    public static final int STATUS_TO_COMMIT = 0;
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_CLOSE_CANCEL = 2;
    public static final int STATUS_CLOSE_OUT = 3;

    /**
     * Set through setFirst and read through isFirst, following the bean naming rule for a boolean
     * field; it is not part of toString.
     */
    private boolean isFirst;

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public int getTotalSubmitNum() {
        return totalSubmitNum;
    }

    public String getSubjectIconUrl() {
        return subjectIconUrl;
    }

    public void setSubjectIconUrl(String subjectIconUrl) {
        this.subjectIconUrl = subjectIconUrl;
    }

    public long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    /**
     * Held as a double here, whereas DatiDetailDialogInfo keeps scoreSum as a float.
     */
    public double getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(double scoreSum) {
        this.scoreSum = scoreSum;
    }

    private String subjectIconUrl;
    private long answerTime;
    private int questionNum;
    private double scoreSum;

    public void setTotalSubmitNum(int totalSubmitNum) {
        this.totalSubmitNum = totalSubmitNum;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionIdStr() {
        return questionIdStr;
    }

    public void setQuestionIdStr(String questionIdStr) {
        this.questionIdStr = questionIdStr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getRelaId() {
        return relaId;
    }

    public void setRelaId(int relaId) {
        this.relaId = relaId;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    /**
     * Returns a float, but setScore below takes an int, so only whole numbers can be stored
     * through the setter; for example, 87.5 cannot be passed in.
     */
    public float getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSubjectCover() {
        return subjectCover;
    }

    public void setSubjectCover(String subjectCover) {
        this.subjectCover = subjectCover;
    }

    /**
     * alreadySubmitNum and totalSubmitNum are independent fields, and no code here relates one to
     * the other.
     */
    public int getAlreadySubmitNum() {
        return alreadySubmitNum;
    }

    public void setAlreadySubmitNum(int alreadySubmitNum) {
        this.alreadySubmitNum = alreadySubmitNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    private int userId;
    private int subjectId;
    private String lessonName;
    /**
     * Starts at -1, so a card whose score was never set reports -1 instead of 0.
     */
    private float score = -1;
    private String subjectCover;
    private int alreadySubmitNum;
    private long startTime;
    private long endTime;
    private int userType;
    private int questionType;
    private String questionStatusExplain;
    private String subjectName;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getQuestionStatusExplain() {
        return questionStatusExplain;
    }

    public void setQuestionStatusExplain(String questionStatusExplain) {
        this.questionStatusExplain = questionStatusExplain;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Leaves out isFirst, subjectIconUrl, answerTime, questionNum and scoreSum. Unlike the other
     * strings, questionStatusExplain is printed without quotes.
     */
    @Override
    public String toString() {
        return "DatiCard{" +
                "totalSubmitNum=" + totalSubmitNum +
                ", questionId=" + questionId +
                ", questionTitle='" + questionTitle + '\'' +
                ", questionIdStr='" + questionIdStr + '\'' +
                ", sign='" + sign + '\'' +
                ", relaId=" + relaId +
                ", questionStatus=" + questionStatus +
                ", userId=" + userId +
                ", subjectId=" + subjectId +
                ", lessonName='" + lessonName + '\'' +
                ", score=" + score +
                ", subjectCover='" + subjectCover + '\'' +
                ", alreadySubmitNum=" + alreadySubmitNum +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", userType=" + userType +
                ", questionType=" + questionType +
                ", questionStatusExplain=" + questionStatusExplain +
                ", subjectName='" + subjectName + '\'' +
                '}';
    }
}
