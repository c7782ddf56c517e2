package com.cocos.push.service.broadcast;

import android.util.Log;

/**
 * Push SDK log: d only in debug mode, i and e always.
 */
public class Logger {
    private static final String TAG = "CCPush";
    private static volatile boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    static boolean isDebugMode() {
        return debugMode;
    }

    public static void d(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
