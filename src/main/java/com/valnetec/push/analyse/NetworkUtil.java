/*
 * Reports the current connection kind as a short string, used in the device info sent with
 * uploads.
 */
package com.valnetec.push.analyse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /** "none", "wifi" or "mobile", always one of these literals. */
    public static String getNetState() {
        ConnectivityManager cm = (ConnectivityManager) AppInfo.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // With no connectivity service, no active network or a network that is not yet connected,
        // the answer is "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, for example Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
