/*
 * Writes the analytics library's messages to the Android log under one tag, gated by two
 * process-wide flags: enable gates every level, and debugMode also gates debug lines.
 */
package com.valnetec.push.analyse;

import android.util.Log;

/**
 * Log of the analytics library. setEnable(false) silences it; debug lines show only in debug mode.
 */
public class CCLog {
    private static final String TAG = "CCAnalyse";

    private static boolean enable = true;
    private static boolean debugMode = false;

    public static void setEnable(boolean enabled) {
        enable = enabled;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void d(String msg) {
        // Both flags must be true, so with the defaults (enabled, not debug) d() prints nothing.
        if (enable && debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (enable) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (enable) {
            Log.e(TAG, msg);
        }
    }
}
