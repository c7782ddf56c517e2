/*
 * Filled by PackageBuilder.parseBody from the reply keys retcode, action, appid and pkg.
 */
package com.cocos.push.service.model;

/**
 * 1003 reply body: the request's action, app and package with the server's retCode.
 */
public class AppStateResponse {
    /**
     * -1 when the reply carried no retcode, the default that parseBody uses.
     */
    private int retCode;
    private String action;
    private String appId;
    private String pkg;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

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
}
