/*
 * Copies the interval, timeout and retry count of a heartbeat reply into a new HeartBeatStrategy,
 * through one shared instance that is created lazily.
 */
package com.cocos.push.service.broadcast;

import android.content.Context;

import com.cocos.push.service.model.HeartBeatResponse;
import com.cocos.push.service.model.HeartBeatStrategy;

/**
 * Turns the heartbeat settings of an init or heartbeat reply into the strategy that is cached.
 */
public class HeartBeatConverter {
    private static HeartBeatConverter instance = null;

    /**
     * The context argument is not kept; the first call creates the instance and later calls return
     * it.
     */
    public static synchronized HeartBeatConverter getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatConverter();
        }
        return instance;
    }

    /**
     * A fresh strategy is built from the reply's values, so the cached strategy does not share an
     * object with the parsed reply.
     */
    public HeartBeatStrategy bodyInitResponseToHeartBeat(HeartBeatResponse response) {
        HeartBeatStrategy strategy = new HeartBeatStrategy();
        strategy.setInterval(response.getInterval());
        strategy.setTimeout(response.getTimeout());
        strategy.setRetrys(response.getRetrys());
        return strategy;
    }
}
