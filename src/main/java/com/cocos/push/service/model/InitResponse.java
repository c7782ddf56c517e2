package com.cocos.push.service.model;

/**
 * 1001 reply body: retCode 0 for a good init, with the heartbeat settings.
 */
public class InitResponse extends HeartBeatResponse {
    private int retCode;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
