/*
 * Plain mutable holder for one pushed message: ids, the target package, a title, text for a
 * notification or for the app, icon and click links, alert and silence flags, and an opaque
 * context string. Every accessor only reads or writes its own field, so no rule between fields is
 * enforced here, such as msg and appmsg both being set. Unset strings stay null and unset flags
 * stay false.
 */
package com.cocos.push.service.model;

/**
 * 1006 push body: a notification (msg), an app message (appmsg) or neither, for one package.
 */
public class NotifyMessage {
    /**
     * appId, msgId and context have same-named String fields in PushFeedbackRequest, the body that
     * reports how a push was handled.
     */
    private String appId;
    private String msgId;
    private String pkg;
    private String title;
    private String msg;
    private String appmsg;
    private String iconUrl;
    private String onClickUrl;
    /**
     * The six flags from here down are independent booleans; this class ties none of them to
     * another, and each reads false until its setter is called.
     */
    private boolean onClickConfirm;
    private boolean customAlert;
    private boolean alertSound;
    private boolean alertVibrate;
    private boolean alertDelete;
    private boolean silent;
    /**
     * context is kept as an unparsed string, and nothing in this class reads it.
     */
    private String context;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAppmsg() {
        return appmsg;
    }

    public void setAppmsg(String appmsg) {
        this.appmsg = appmsg;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getOnClickUrl() {
        return onClickUrl;
    }

    public void setOnClickUrl(String onClickUrl) {
        this.onClickUrl = onClickUrl;
    }

    public boolean isOnClickConfirm() {
        return onClickConfirm;
    }

    public void setOnClickConfirm(boolean onClickConfirm) {
        this.onClickConfirm = onClickConfirm;
    }

    public boolean isCustomAlert() {
        return customAlert;
    }

    public void setCustomAlert(boolean customAlert) {
        this.customAlert = customAlert;
    }

    public boolean isAlertSound() {
        return alertSound;
    }

    public void setAlertSound(boolean alertSound) {
        this.alertSound = alertSound;
    }

    public boolean isAlertVibrate() {
        return alertVibrate;
    }

    public void setAlertVibrate(boolean alertVibrate) {
        this.alertVibrate = alertVibrate;
    }

    public boolean isAlertDelete() {
        return alertDelete;
    }

    public void setAlertDelete(boolean alertDelete) {
        this.alertDelete = alertDelete;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
