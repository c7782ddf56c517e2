package com.cocos.push.service.model;

/**
 * 1005 request body: the app and its account (alias); a null alias deletes it.
 */
public class AliasRequest {
    private String appId;
    private String pkg;
    private String alias;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
