/*
 * Plain mutable holder for the report sent back about one push: the app, message and context it
 * answers, a numeric result code and a message. No field is checked; retCode reads 0 until set,
 * and the strings read null.
 */
package com.cocos.push.service.model;

/**
 * 1006 feedback body: the push that was received and how it was handled.
 */
public class PushFeedbackRequest {
    private String appId;
    private String context;
    private String msgId;
    /**
     * retCode is a primitive int, so an unset code cannot be told apart from an explicit 0.
     */
    private int retCode;
    private String retMsg;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
