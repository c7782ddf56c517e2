package com.cocos.push.service.model;

/**
 * 1002 reply body: the heartbeat settings the server asks for.
 */
public class HeartBeatResponse {
    private int interval;
    private int timeout;
    private int retrys;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetrys() {
        return retrys;
    }

    public void setRetrys(int retrys) {
        this.retrys = retrys;
    }
}
