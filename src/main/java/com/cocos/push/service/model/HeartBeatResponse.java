package com.cocos.push.service.model;

/**
 * 1002 reply body: the heartbeat settings the server asks for.
 */
public class HeartBeatResponse extends HeartBeatStrategy {
}
