package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPWrapper {

    /** Developer info key of the order server's address. */
    public static final String ORDER_SERVER = "orderServer";

    /** The host's receiver of the payment plug-ins' results. */
    public interface PayResultListener {
        void onPayResult(InterfaceIAP plugin, int code, String msg);
    }

    private static PayResultListener sListener = null;

    public static void setPayResultListener(PayResultListener listener) {
        sListener = listener;
    }

    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        if (sListener != null) {
            sListener.onPayResult(plugin, code, msg);
        }
    }

    /** Posts the order to the order server that the developer info names. */
    public static void getPayOrderId(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        String url = Wrapper.getDeveloperInfo().get(ORDER_SERVER);
        if (url == null) {
            listener.onError();
            return;
        }
        PluginWrapper.post(url, info, listener);
    }
}
