/*
 * Connects a payment plugin interface to a pay SDK for one channel. Construction reads developer
 * settings, picks the notify address and initializes the shared SDK wrapper on the main thread.
 * payForProduct checks init, network and login, logging the user in first if needed. addPayment
 * then validates the product fields and asks the game server for an order id, and payOnline signs
 * the request and starts the SDK pay screen. Every outcome goes through payResult, which forwards
 * a numeric code and message to IAPWrapper under the last constructed instance.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.iapppay.mpay.ifmgr.IPayResultCallback;
import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineSelrovan implements InterfaceIAP {
    private static final String DEFAULT_NOTIFY_URL = "http://pay.elravik.com/v5/SelrovanPayNotice/selrovanPayNotice/";
    private static final String LOG_TAG = "IAPOnlineSelrovan";
    private static final String ORDER_TYPE = "92";
    /**
     * Static, so the notify address chosen by the latest constructed instance applies to every
     * payment request built after it.
     */
    private static String mNotifyUrl = "";

    /**
     * Set to the newest instance in the constructor; payResult reports under it, so with several
     * instances every result is attributed to the last one.
     */
    private static InterfaceIAP mIAPOnline = null;
    private static boolean mDebug = false;

    private Activity mActivity = null;
    /**
     * Holds the order id from the most recent successful server response; each payment overwrites
     * it and getOrderId reads it back.
     */
    private String mOrderId = "";

    public IAPOnlineSelrovan(Context context) {
        // The context must be an Activity or this cast throws ClassCastException; the SDK init and
        // the pay screen both receive this Activity.
        mActivity = (Activity) context;
        mIAPOnline = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        // Because mIAPOnline was just set to this, the key is this class's simple name plus
        // "_notify_url", giving "IAPOnlineSelrovan_notify_url"; an absent or empty value falls
        // back to the default.
        String keyString = mIAPOnline.getClass().getSimpleName() + "_notify_url" ;

        if(cpInfo.containsKey(keyString) && !cpInfo.get(keyString).isEmpty()) {
            mNotifyUrl = cpInfo.get(keyString);
        } else {
            mNotifyUrl = DEFAULT_NOTIFY_URL;
        }
        Log.d("NOTIFY_RUL", DEFAULT_NOTIFY_URL);
        // The constructor returns before init finishes; the result arrives later as payResult 5 on
        // success or 6 with a message on failure, and a repeat init returns true at once because
        // the wrapper keeps a flag.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (SelrovanWrapper.initSDK(mActivity, cpInfo)) {
                    payResult(5, "");
                } else {
                    payResult(6, "initSDK failed!");
                    LogD("initSDK failed!");
                }
            }
        });
    }

    public void payForProduct(final Hashtable<String, String> cpInfo) {
        if(mDebug) {
            LogD("payForProductParams: " + cpInfo.toString());
        }
        // Checks run in order on the main thread: init, then network, then null info, and the
        // first failure wins. When the user is not logged in, the login screen is shown and
        // payment continues only from its success callback.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!SelrovanWrapper.isInited()) {
                    // In this branch only a debug log is written, so no payResult reaches the
                    // caller.
                    LogD("inited failed!");
                } else if (!SelrovanWrapper.networkReachable(mActivity)) {
                    payResult(1, "Network not available!");
                } else if (cpInfo == null) {
                    LogD("ProductInfo error!");
                    payResult(1, "ProductInfo error!");
                } else {
                    if (SelrovanWrapper.isLogined()) {
                        addPayment(cpInfo);
                    } else {
                        SelrovanWrapper.userLogin(mActivity, new ILoginCallback() {

                            @Override
                            public void onSuccessed(int code, String msg) {
                                addPayment(cpInfo);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                payResult(1, "Login failed");
                            }
                        });
                    }
                }
            }
        });
    }

    private void addPayment(Hashtable<String, String> info) {
        try {
            // All seven keys are required and any missing one ends with payResult 4 before any
            // network work; EXT alone is optional.
            final String productId = info.get("Product_Id");
            String productPrice = info.get("Product_Price");
            String productName = info.get("Product_Name");
            final String productCount = info.get("Product_Count");
            String roleId = info.get("Role_Id");
            String roleName = info.get("Role_Name");
            String serverId = info.get("Server_Id");

            if ( productId == null || productPrice == null || productName == null
                    || productCount == null || roleId == null || roleName == null
                    || serverId == null) {
                payResult(4, "something is null");
                return;
            }
            String ext = info.get("EXT");
            // A non-numeric price or count throws NumberFormatException, which the outer catch
            // reports as payResult 1.
            float price = Float.parseFloat(productPrice);
            int count = Integer.parseInt(productCount);
            float money = price * count;
            // The fee is the total in hundredths: price "0.99" and count "3" give money about
            // 2.97, and Math.round turns 297.0 into 297. A zero or negative total is raised to 1
            // so the pay request always carries a positive price.
            int fee = Math.round(money * 100);
            if (fee <= 0) {
                fee = 1;
            }

            // Two decimals with zero padding to width 3, so 2.97 gives "2.97" and 0.5 gives
            // "0.50"; the order server sees this string rather than the clamped fee, so a zero
            // total still shows "0.00".
            String moneyStr = String.format("%1$03.2f", money);

            Hashtable<String,String> serverInfo = new Hashtable<String, String>();
            serverInfo.put("uapi_key", SelrovanWrapper.getUApiKey());
            serverInfo.put("uapi_secret", SelrovanWrapper.getUApiSecret());
            serverInfo.put("order_type", ORDER_TYPE);
            serverInfo.put("money", moneyStr);
            // After the login path above, the wrapper's token callback has set this flag before
            // addPayment runs, so user_id is included.
            if (SelrovanWrapper.isLogined()) {
                serverInfo.put("user_id", SelrovanWrapper.getUserID());
            }
            serverInfo.put("game_user_id", roleId);
            serverInfo.put("game_server_id", serverId);
            serverInfo.put("product_id", productId);
            serverInfo.put("product_name", productName);
            serverInfo.put("coin_num", productCount);

            if (ext != null && ext.length() > 0) {
                serverInfo.put("private_data", ext);
            }

            if (mDebug) {
                LogD("getOrderIdParams:" + serverInfo.toString());
            }

            // Copied into a final local so the anonymous listener below can capture it.
            final int totalFee = fee;

            IAPWrapper.getPayOrderId(mActivity, serverInfo, new SdkHttpListener() {

                @Override
                public void onResponse(String response) {
                    LogD("getOrderIdResponse:" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only status "ok" proceeds; a missing status, data or order_id key throws
                        // JSONException, which is reported as payResult 1.
                        if (json.getString("status").equals("ok")) {
                            JSONObject jsonData = json.getJSONObject("data");
                            // Stored before the pay screen opens, so getOrderId already returns it
                            // while payment is in progress.
                            mOrderId = jsonData.getString("order_id");
                            final PayRequest payRequest = new PayRequest();
                            payRequest.addParam("notifyurl", mNotifyUrl);
                            payRequest.addParam("quantity", productCount); //购买数量
                            payRequest.addParam("appid", SelrovanWrapper.getPayAppId());
                            payRequest.addParam("waresid", productId);
                            payRequest.addParam("exorderno", mOrderId);
                            // price carries the fee in hundredths as a decimal string, e.g. "297",
                            // while quantity repeats the raw count string.
                            payRequest.addParam("price", "" + totalFee);
                            // Starting the pay screen is posted to the main thread, as the other
                            // SDK calls in this class are.
                            PluginWrapper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    payOnline(payRequest);
                                }
                            });
                        } else {
                            payResult(1, "getPayOrderId faild");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        payResult(1, "getPayOrderId faild" + e.toString());
                    }
                }

                @Override
                public void onError() {
                    payResult(1, "getPayOrderId->onError");
                }
            });
        } catch(Exception e) {
            LogE("Error during payment", e);
            payResult(1, "getPayOrderId faild " + e.toString());
        }
    }

    /**
     * Signs the request parameters with the pay app key, starts the SDK pay flow, and maps its
     * result code: 1001 with a verified sign gives 0, 1003 gives 2, and any other code gives 1.
     */
    private void payOnline(PayRequest payRequest) {
        String paramUrl = payRequest.genSignedUrlParamString(SelrovanWrapper.getPayAppKey());
        SDKApi.startPay(mActivity, paramUrl, new IPayResultCallback() {

            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                if (1001 == resultCode) {
                    if (signValue == null) {
                        LogD("signValue is null");
                        payResult(1, "pay failed: the signValue is null");
                        return;
                    }
                    // The returned sign is checked against the same app key used for signing, so a
                    // 1001 whose sign fails the check is still reported as failure.
                    boolean flag = PayRequest.isLegalSign(signValue, SelrovanWrapper.getPayAppKey());
                    if (flag) {
                        payResult(0, "pay success ");
                    } else {
                        payResult(1, "pay failed: check the signValue failed");
                    }
                } else if (1003 == resultCode) {
                    payResult(2, "pay cancel");
                } else {
                    payResult(1, "pay failed");
                }
            }
        });
    }

    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    public String getSDKVersion() {
        return SelrovanWrapper.getSDKVersion();
    }

    public String getPluginVersion() {
        return SelrovanWrapper.getPluginVersion();
    }

    public String getPluginId() {
        return SelrovanWrapper.getPluginId();
    }

    public String getOrderId() {
        return mOrderId;
    }

    private void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * Debug lines appear only after setDebugMode(true); mDebug is static, so that switch is shared
     * by every instance.
     */
    private void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Forwards to IAPWrapper first and logs afterwards. Codes sent from this class are 0 after a
     * verified payment, 1 for failures, 2 on cancel, 4 for missing fields, and 5 or 6 after init
     * succeeds or fails.
     */
    private void payResult(int ret, String msg) {
        IAPWrapper.onPayResult(mIAPOnline, ret, msg);
        LogD("payResult: " + ret + " msg : " + msg);
    }
}
