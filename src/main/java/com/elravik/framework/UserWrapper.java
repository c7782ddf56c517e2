/*
 * Relays login plug-in results to one host listener and requests an access token by a form POST
 * through PluginWrapper.post. The listener is a single static slot: each setActionResultListener
 * call replaces the previous one, and results reported while it is null are dropped.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class UserWrapper {

    /** The host's receiver of the login plug-ins' results. */
    public interface ActionResultListener {
        void onActionResult(InterfaceUser plugin, int code, String msg);
    }

    private static ActionResultListener sListener = null;

    public static void setActionResultListener(ActionResultListener listener) {
        sListener = listener;
    }

    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        if (sListener != null) {
            sListener.onActionResult(plugin, code, msg);
        }
    }

    /** Posts the info, less its server_url, to the oauth server at server_url. */
    public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        // Working on a copy keeps the caller's table intact when server_url is removed below.
        Hashtable<String, String> params = new Hashtable<String, String>(info);
        String url = params.remove("server_url");
        if (url == null) {
            // This error comes back at once on the calling thread, whereas errors from post arrive
            // later on the main thread.
            listener.onError();
            return;
        }
        PluginWrapper.post(url, params, listener);
    }
}
