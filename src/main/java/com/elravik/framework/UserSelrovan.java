/*
 * Connects the plugin user interface to the shared SDK wrapper for login, the account center and
 * the floating toolbar. Each SDK call is posted to the main thread, and each outcome becomes a
 * numeric action code for UserWrapper, reported under the most recently constructed instance.
 * Construction also starts SDK init, and login reports code 1 if init has not succeeded.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSelrovan implements InterfaceUser {

    private static final String LOG_TAG = "UserSelrovan";

    /**
     * Static and set in the constructor, so action results always name the newest instance;
     * mActivity likewise points at the newest Activity.
     */
    private static InterfaceUser mUserInterface = null;
    private static Activity mActivity = null;

    private static boolean mDebug = false;

    private void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    private static void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public UserSelrovan(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mUserInterface = this;

        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    /**
     * The init result reaches UserWrapper as 0 on success or 1 on failure; if the payment plugin
     * already initialized the SDK, initSDK returns true at once.
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (SelrovanWrapper.initSDK(mActivity, cpInfo)) {
                    UserWrapper.onActionResult(mUserInterface, 0, "");
                } else {
                    UserWrapper.onActionResult(mUserInterface, 1, "");
                    Log.e(LOG_TAG, "initSDK failed!");
                }
            }
        });
    }

    public void login() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!SelrovanWrapper.isInited()) {
                    UserWrapper.onActionResult(mUserInterface, 1, "initSDK fail!");
                } else {
                    // The debug flag is copied into the wrapper at each login, so setDebugMode
                    // only affects the wrapper from the next login on.
                    SelrovanWrapper.setIsDebug(mDebug);
                    SelrovanWrapper.userLogin(mActivity, new ILoginCallback() {

                        @Override
                        public void onSuccessed(int code, String msg) {
                            // Login success is reported as 2 with the server's ext string as
                            // message.
                            UserWrapper.onActionResult(mUserInterface, 2, msg);
                        }

                        @Override
                        public void onFailed(int code, String msg) {

                            LogD("onFailed CODE:" + code);
                            // SDK failure status 100 is reported as 6, and any other status as 5.
                            if (code == 100) {
                                UserWrapper.onActionResult(mUserInterface, 6, msg);
                            } else {
                                UserWrapper.onActionResult(mUserInterface, 5, msg);
                            }
                        }

                    });
                }
            }
        });
    }

    @Override
    public boolean isLogined() {
        return SelrovanWrapper.isLogined();
    }

    @Override
    public String getUserID() {
        return SelrovanWrapper.getUserID();
    }

    /**
     * Each supported function maps to an empty string; isSupportFunction relies on the key being
     * present, not on its value.
     */
    private static final String SUPPORTFUNCTION_STRING = "{\"enterPlatform\":\"\","+
            "\"showToolBar\":\"\","+
            "\"hideToolBar\":\"\"}";

    @Override
    public boolean isSupportFunction(String functionName) {
        try {
            JSONObject object = new JSONObject(SUPPORTFUNCTION_STRING);
            // isNull is false for a present empty string, so "showToolBar" gives true, while an
            // absent name such as "logout" counts as null and gives false.
            if(!object.isNull(functionName)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getPluginId() {
        return SelrovanWrapper.getPluginId();
    }

    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return SelrovanWrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return SelrovanWrapper.getPluginVersion();
    }

    /**
     * Opens the account center and reports 9 right away, before any account action happens.
     * Callback code 1 (logout) maps to 7, 0 maps to 2, and any other code, such as 15 after an
     * account switch, maps to 15. Failures are sent as 16, except 50017 from a shop request, which
     * is dropped.
     */
    public void enterPlatform() {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SelrovanWrapper.enterPlatform(mActivity, new ILoginCallback(){

                    @Override
                    public void onSuccessed(int code, String msg) {
                        if (code == 1) {
                            UserWrapper.onActionResult(mUserInterface, 7, msg); //logout
                        } else if (code == 0) {
                            UserWrapper.onActionResult(mUserInterface, 2, msg);
                        } else {
                            UserWrapper.onActionResult(mUserInterface, 15, msg);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (code == 1 && "ACTION_RET_LOGOUT_SUCCESS".equals(msg)) {
                            UserWrapper.onActionResult(mUserInterface, 7, msg);
                        } else if (code != 50017) {
                            UserWrapper.onActionResult(mUserInterface, 16, msg);
                        }
                    }});
                UserWrapper.onActionResult(mUserInterface,
                        9, "enter person center");
            }
        });
    }

    /**
     * Same mapping as enterPlatform, without the immediate 9 report and without the logout check
     * in onFailed.
     */
    public void showToolBar(final int place) {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SelrovanWrapper.showToolBar(mActivity, place, new ILoginCallback(){

                    @Override
                    public void onSuccessed(int code, String msg) {
                        if (code == 1) {
                            UserWrapper.onActionResult(mUserInterface, 7, msg); //logout
                        } else if (code == 0) {
                            UserWrapper.onActionResult(mUserInterface, 2, msg);
                        } else {
                            UserWrapper.onActionResult(mUserInterface, 15, msg);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {

                        if (code != 50017) {
                            UserWrapper.onActionResult(mUserInterface, 16, msg);
                        }
                    }});
            }
        });
    }

    /**
     * Posted to the main thread, the same way the toolbar is created.
     */
    public void hideToolBar() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                    SelrovanWrapper.hideToolBar();
            }
        });
    }
}
