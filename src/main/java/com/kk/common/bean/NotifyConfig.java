/*
 * Holds one notification setting as five private fields, each read and written only through its
 * own getter and setter; no method validates or links them, so null strings and any int order
 * value pass through unchanged.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class NotifyConfig {

    private String messageType;
    private boolean notifyStatus;
    private String messageTitle;
    private int orderNum;
    private String messageGroupTitle;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * The boolean getter uses the is prefix, so bean-style tools see a property named
     * notifyStatus; the value is false until set.
     */
    public boolean isNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(boolean notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getMessageGroupTitle() {
        return messageGroupTitle;
    }

    public void setMessageGroupTitle(String messageGroupTitle) {
        this.messageGroupTitle = messageGroupTitle;
    }
}
