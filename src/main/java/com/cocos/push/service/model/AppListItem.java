/*
 * Holds one app's entry in the device submit applist, which PackageBuilder writes as appid, pkg,
 * channel, gamever and ver; submitTime is not part of that JSON.
 */
package com.cocos.push.service.model;

import android.text.TextUtils;

/**
 * One app in the device submit list (applist), with the time of its last good submit.
 */
public class AppListItem {
    private String appId;
    private String pkg;
    private String gamever;
    private String channel;
    private String ver;
    private long submitTime;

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

    public String getGamever() {
        return gamever;
    }

    public void setGamever(String gamever) {
        this.gamever = gamever;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * True only when appId, pkg, gamever and ver are non-empty and channel is non-null, so an app
     * whose channel is the empty string still passes.
     */
    public boolean isAllNotEmpty() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(gamever)
                && channel != null && !TextUtils.isEmpty(ver);
    }
}
