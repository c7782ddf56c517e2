/*
 * Plain mutable holder of one local timer's settings: the target package, a firing time in epoch
 * milliseconds, a custom parameter, the notification title and text, and a timeoutAvailable flag.
 * Each getter returns the field as last set, with no checks or copying; until set, strings are
 * null, the flag is false and time is 0.
 */
package com.cocos.push.service.model;

/**
 * A local timer: at time (ms since 1970) gamePkg gets a notification or a 1007 callback.
 */
public class LocalTimerTask {
    private String gamePkg;
    private boolean timeoutAvailable;
    /**
     * Nothing here compares time with the clock, so a value already in the past is kept as is.
     */
    private long time;
    private String customParam;
    private String notifyTitle;
    private String notifyText;

    public String getGamePkg() {
        return gamePkg;
    }

    public void setGamePkg(String gamePkg) {
        this.gamePkg = gamePkg;
    }

    public boolean isTimeoutAvailable() {
        return timeoutAvailable;
    }

    public void setTimeoutAvailable(boolean timeoutAvailable) {
        this.timeoutAvailable = timeoutAvailable;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCustomParam() {
        return customParam;
    }

    public void setCustomParam(String customParam) {
        this.customParam = customParam;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }
}
