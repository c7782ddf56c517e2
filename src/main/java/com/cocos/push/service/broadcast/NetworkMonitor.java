package com.cocos.push.service.broadcast;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network state the service last saw: the literals "none", "wifi" or "mobile" (callers compare
 * them with == and !=).
 */
public class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();
    private volatile String netState = "none";

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void setNetState(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            netState = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netState = "wifi";
        } else {
            netState = "mobile";
        }
    }

    public String getNetState() {
        return netState;
    }
}
