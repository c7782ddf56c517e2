/*
 * Holds process-wide state for one channel's account and pay SDKs, shared by the user and payment
 * plugins through static methods. initSDK copies the developer keys and initializes both SDKs;
 * once it has succeeded, later calls return true without rereading anything. The login, account
 * center and toolbar flows all end in getAccessToken, which exchanges the SDK ticket with the game
 * server and sets the login flag before calling the caller's ILoginCallback. The login flag, user
 * id, keys and the single toolbar live in static fields, so each plugin reads whatever the other
 * last wrote.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.selrovan.model.ErrorMsg;
import com.selrovan.model.LoginErrorMsg;
import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.AccountCenterListener;
import com.selrovan.usersdk.AccountCenterOpenShopListener;
import com.selrovan.usersdk.AccountManager;
import com.selrovan.usersdk.CallBackListener;
import com.selrovan.usersdk.YYHToolBar;
import com.iapppay.mpay.ifmgr.SDKApi;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SelrovanWrapper {

    private static final String CHANNEL = "selrovan";
    private static final String SDK_VERSION = "4.0.3";
    private static final String PLUGIN_VERSION = "2.1.1.3";
    private static final String PLUGIN_ID = "000009";

    private static String mUApiKey;
    private static String mUApiSecret;
    private static String mSELROVAN_PAY_APPKEY;
    private static String mSELROVAN_PAY_APPID;
    private static String mAuthLoginServer;
    private static String mSelroVan_Color;
    private static String mSELROVAN_Orientation;
    /**
     * Stays 0 in this class: initSDK resets it and nothing else here assigns it.
     */
    private static int ToolBarColor = 0;
    /**
     * Set to 0 or 1 from the configured orientation; an unrecognised value leaves the earlier
     * value, which is 0 on first init. It is passed to the login screen, the account center and
     * the toolbar.
     */
    private static int ScreenOrientation = 0;
    private static String sUid;
    /**
     * Set true only after a successful token exchange and cleared on logout from the account
     * center or toolbar; setLogined lets callers override it.
     */
    private static boolean sIsLogined = false;
    private static boolean mIsInited = false;
    private static boolean mIsDebug = false;
    private static YYHToolBar yyhToolBar = null;

    /**
     * A failed attempt leaves mIsInited false, so the next call reads the table again. The keys
     * read are uApiKey, uApiSecret, oauthLoginServer, SelrovanAppId, SelrovanAppKey and
     * SELROVAN_Orientation, and all of them are required.
     */
    public static boolean initSDK(Activity act, Hashtable<String, String> curInfo) {

        if (mIsInited) {
            return true;
        }

        mUApiKey = curInfo.get("uApiKey");
        mUApiSecret = curInfo.get("uApiSecret");
        mAuthLoginServer = curInfo.get("oauthLoginServer");
        mSELROVAN_PAY_APPID = curInfo.get("SelrovanAppId");
        mSELROVAN_PAY_APPKEY = curInfo.get("SelrovanAppKey");
        mSELROVAN_Orientation = curInfo.get("SELROVAN_Orientation");

        // The pay SDK gets 0 for "landscape", 1 for "portrait" and 2 for any other non-null value;
        // a null orientation fails the check below instead.
        int orientation = 2;
        if ("landscape".equals(mSELROVAN_Orientation)) {
            orientation = 0;
            ScreenOrientation = 0;
        } else if ("portrait".equals(mSELROVAN_Orientation)) {
            orientation = 1;
            ScreenOrientation = 1;
        }

        ToolBarColor = 0;

        // Fields assigned above keep their new values even when this check fails and init returns
        // false.
        if (mSELROVAN_PAY_APPID == null || mSELROVAN_PAY_APPKEY == null || mSELROVAN_Orientation == null ||
                mAuthLoginServer == null || mUApiKey == null || mUApiSecret == null) {
            Log.e("SelrovanWrapper", "DeveloperInfo something is null.");
            Log.d("SelrovanWrapper", "initParams: " + curInfo.toString());
            return false;
        }

        // Both SDKs are initialized with the same Activity, and the flag is set only after both
        // calls return.
        SDKApi.init(act, orientation, mSELROVAN_PAY_APPID);
        AccountManager.initSetting(act);

        mIsInited = true;
        return mIsInited;
    }

    public static boolean isInited() {
        return mIsInited;
    }

    public static void setIsDebug (boolean isDebug) {
        mIsDebug = isDebug;
    }

    /**
     * Opens the SDK login screen in the configured orientation. On success the ticket goes to
     * getAccessToken with no type, so the listener later gets code 0 with the server's ext; on SDK
     * errors it gets the SDK status and message. The login activity is finished in every branch.
     */
    public static void userLogin(final Activity act, final ILoginCallback listener) {
        AccountManager.openYYHLoginActivity(act, ScreenOrientation, new CallBackListener(){

            @Override
            public void onLoginSuccess(Activity loginActivity, Account account) {
                getAccessToken(act, getInfo(account.ticket), listener);
                // The user id comes from the SDK account object, not from the token response.
                sUid = "" + account.userId;
                loginActivity.finish();
            }

            @Override
            public void onLoginError(Activity loginActivity, LoginErrorMsg msg) {
                listener.onFailed(msg.status, msg.message);
                loginActivity.finish();
            }

            @Override
            public void onError(Activity loginActivity, ErrorMsg msg) {
                listener.onFailed(msg.status, msg.message);
                loginActivity.finish();
            }}, true);
    }

    public static void setLogined(boolean value) {
        sIsLogined = value;
    }

    public static boolean isLogined() {
        return sIsLogined;
    }

    public static String getUserID() {
        return sUid;
    }

    public static String getUApiKey() {
        return mUApiKey;
    }

    public static String getUApiSecret() {
        return mUApiSecret;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public static String getPluginId() { return PLUGIN_ID; }

    public static String getPayAppId() {
        return mSELROVAN_PAY_APPID;
    }

    public static String getPayAppKey() {
        return mSELROVAN_PAY_APPKEY;
    }

    /**
     * Opens the account center. A switched account goes through getAccessToken with type 1, so its
     * success reaches the listener as code 15. Logout calls onSuccessed(1, ...) before clearing
     * the flag, so isLogined still returns true inside that callback. A shop request is answered
     * with onFailed(50017) and refused by returning false.
     */
    public static void enterPlatform(final Activity activity, final ILoginCallback listener) {
        AccountManager.openYYHAccountCenter(activity, ScreenOrientation, false, new AccountCenterListener(){

            @Override
            public void onChangeAccount(Account curAccount, Account newAccount) {
                getAccessToken(activity, getInfo(newAccount.ticket), listener, 1);
                sUid = "" + newAccount.userId;
            }

            @Override
            public void onLogout() {
                listener.onSuccessed(1, "ACTION_RET_LOGOUT_SUCCESS");
                sIsLogined = false;
            }}, new AccountCenterOpenShopListener(){
            @Override
            public boolean openShop(Activity activity) {
                Log.e("SelrovanWrapper", "openShop");
                listener.onFailed(50017, "Account openShop");
                return false;
            }
        });
    }

    public static void showToolBar(final Activity activity, int place, final ILoginCallback listener) {
        // Hiding first drops any existing toolbar, so the null check below always passes and each
        // call builds a new toolbar bound to the given activity, place and listener.
        hideToolBar();
        if (yyhToolBar == null) {
            yyhToolBar = new YYHToolBar(activity,
                    place,
                    ToolBarColor,
                    ScreenOrientation,
                    false,
                    new AccountCenterListener() {

                        @Override
                        public void onChangeAccount(Account curAccount, Account newAccount) {
                            getAccessToken(activity, getInfo(newAccount.ticket), listener, 1);
                            sUid = "" + newAccount.userId;
                        }

                        @Override
                        public void onLogout() {
                            listener.onSuccessed(1, "ACTION_RET_LOGOUT_SUCCESS");
                            sIsLogined = false;
                        }
                    },
                    true,
                    null,
                    false);
        }
        if (yyhToolBar != null) {
            yyhToolBar.show();
        }
    }

    /**
     * Hides and forgets the toolbar; does nothing when none exists.
     */
    public static void hideToolBar() {
        if (yyhToolBar != null) {
            yyhToolBar.hide();
            yyhToolBar = null;
        }
    }

    /**
     * Returns false when there is no active network, when that network is not available, or when
     * the lookup throws; the exception is logged, not rethrown.
     */
    public static boolean networkReachable(Context ctx) {
        boolean bRet = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo == null) {
                bRet = false;
            } else {
                bRet = netInfo.isAvailable();
            }
        } catch (Exception e) {
            Log.e("getActiveNetworkInfo", e.getMessage());
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * The optional type picks the success code: omitted or 0 gives 0, any other first value gives
     * 15. Only status "ok" marks the user logged in, while other statuses, parse failures and
     * transport errors all call onFailed with -1.
     */
    private static void getAccessToken(Context context, Hashtable<String, String> info,
                                       final ILoginCallback listener, final int... type) {
        if (mIsDebug) {
            Log.d("SelrovanWrapper", "getAccessTokenParams:" + info.toString());
        }
        UserWrapper.getAccessToken(context, info, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                if (mIsDebug) {
                    Log.d("SelrovanWrapper", "getAccessToken response:" + response);
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals("ok")) {
                        sIsLogined = true;
                        // A missing ext yields an empty string, so the listener always receives a
                        // non-null message.
                        String ext = json.optString("ext");
                        if (ext == null) {
                            ext = "";
                        }
                        if (type.length > 0 && type[0] != 0) {
                            listener.onSuccessed(15, ext);
                        } else {
                            listener.onSuccessed(0, ext);
                        }
                    } else {
                        listener.onFailed(-1, "status fail");
                    }
                } catch (JSONException e) {
                    listener.onFailed(-1, e.getMessage());
                }
            }

            @Override
            public void onError() {
                listener.onFailed(-1, "getAccessToken onError");
            }
        });
    }

    /**
     * Builds the token request: login server address, fixed channel name, API key and secret, plus
     * the SDK ticket.
     */
    private static Hashtable<String, String> getInfo(String token) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("server_url", mAuthLoginServer);
        info.put("channel", CHANNEL);
        info.put("uapi_key", mUApiKey);
        info.put("uapi_secret", mUApiSecret);
        info.put("ticket", token);
        return info;
    }
}
