/*
 * Stand-in for the payment SDK (not the SDK itself). It takes no money: startPay answers unpaid
 * (PAY_FAILED) unless a test's own call to setNextAnswer asks for another answer, e.g. PAY_SUCCESS with
 * the result signed by a key the test gives. getLastRequest gives the last pay request it received.
 */
package com.iapppay.mpay.ifmgr;

import android.app.Activity;
import android.net.Uri;

import com.iapppay.mpay.tools.PayRequest;

public class SDKApi {

    public static final int PAY_SUCCESS = 1001;
    public static final int PAY_FAILED = 1002;
    public static final int PAY_CANCEL = 1003;

    private static String sAppId = null;
    private static int sNextCode = PAY_FAILED;
    private static String sNextSignKey = null;
    private static int sTransId = 0;
    private static Uri sLastRequest = null;

    public static void init(Activity activity, int orientation, String appId) {
        sAppId = appId;
    }

    /** Test control: the next startPay answers resultCode, with the result signed by signKey (null: unsigned). */
    public static void setNextAnswer(int resultCode, String signKey) {
        sNextCode = resultCode;
        sNextSignKey = signKey;
    }

    /** The last pay request startPay received, as a pay:// Uri of its parameters (null: none yet). */
    public static Uri getLastRequest() {
        return sLastRequest;
    }

    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        int code = sNextCode;
        String key = sNextSignKey;
        sNextCode = PAY_FAILED;
        sNextSignKey = null;
        Uri request = Uri.parse("pay://request?" + params);
        sLastRequest = request;
        String orderNo = request.getQueryParameter("exorderno");
        if (sAppId == null || !sAppId.equals(request.getQueryParameter("appid")) || orderNo == null
                || request.getQueryParameter("quantity") == null) {
            callback.onPayResult(PAY_FAILED, null, "bad pay request");
            return;
        }
        String data = "exorderno=" + orderNo + "&transid=" + (++sTransId) + "&money="
                + request.getQueryParameter("price") + "&result=" + (code == PAY_SUCCESS ? 0 : 1);
        callback.onPayResult(code, key == null ? null : data + "&sign=" + PayRequest.sign(data, key), data);
    }
}
