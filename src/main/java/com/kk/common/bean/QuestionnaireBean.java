/*
 * A read-only record of one pending questionnaire as parsed from JSON. It only exposes the values;
 * building the page URL and tracking which publishes were seen happen in callers.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

/**
 * A questionnaire waiting for the signed-in user (GET k12/common/question/qestionnaireListByUserId).
 * questionIdStr, userId, userType, sign and nickName fill the QUESTIONNAIRE page URL.
 */
@Keep
public class QuestionnaireBean {
    private int id;
    /**
     * Raised on each new publish of the same questionnaire, so it is shown again.
     */
    private int publishCount;
    private String questionTitle;
    private String questionIdStr;
    /**
     * A long, while id and userType are ints; copy it into URLs without narrowing it.
     */
    private long userId;
    private int userType;
    private String sign;
    private String nickName;

    public int getId() {
        return id;
    }

    public int getPublishCount() {
        return publishCount;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionIdStr() {
        return questionIdStr;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getSign() {
        return sign;
    }

    public String getNickName() {
        return nickName;
    }
}
