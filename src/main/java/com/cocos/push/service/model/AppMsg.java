/*
 * Plain holder for one cached app message, filled by AppMsgCacheDao from a database row or by
 * callers before saving.
 */
package com.cocos.push.service.model;

public class AppMsg {
    /**
     * Database _id of the row. It stays 0 until set from a read, and it is the key the delete
     * methods use.
     */
    private int rowId;
    private String pkg;
    private String appId;
    private String msgId;
    private String appMsg;

    public String getAppId() {
        return appId;
    }

    public String getAppMsg() {
        return appMsg;
    }

    public int getId() {
        return rowId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppMsg(String appMsg) {
        this.appMsg = appMsg;
    }

    public void setId(int rowId) {
        this.rowId = rowId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    @Override
    public String toString() {
        // Single-line form used in log output.
        return "id=" + rowId + ", pkg=" + pkg + ", appId=" + appId + ", msgId=" + msgId + ", appMsg=" + appMsg;
    }
}
