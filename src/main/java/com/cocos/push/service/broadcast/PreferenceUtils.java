/*
 * Opens the private SharedPreferences file cc_push, which the push code reads its stored settings
 * from.
 */
package com.cocos.push.service.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push SDK's preferences (appId, channel).
 */
public class PreferenceUtils {

    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences("cc_push", Context.MODE_PRIVATE);
    }
}
