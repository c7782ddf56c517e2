/*
 * Carries an app's register, login or logout action; PackageBuilder writes it as the 1003 body
 * with the keys appid, pkg, gamever, channel and action.
 */
package com.cocos.push.service.model;

import android.text.TextUtils;

/**
 * 1003 request body and cached register task: action "register", "login" or "logout".
 */
public class AppRegisterTask {
    private String appId;
    private String pkg;
    private String gameVer;
    private String channel;
    private String action;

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

    public String getGameVer() {
        return gameVer;
    }

    public void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Holds only when appId, pkg, gameVer and action are non-empty and channel is non-null, so the
     * empty channel that createAppStateRequest gives when none is stored is accepted.
     */
    public boolean isAllNotEmpty() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(gameVer)
                && channel != null && !TextUtils.isEmpty(action);
    }
}
