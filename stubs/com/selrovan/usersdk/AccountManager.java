/*
 * Stand-in for the channel's sign-in SDK (not the SDK itself). Its login shows no screen: it signs in
 * a new stand-in account (or reports the error a test asked for). The account centre and the tool bar
 * report a logout or an account change when a test or the example asks (logout(), changeAccount()).
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.content.Context;

import com.selrovan.model.LoginErrorMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AccountManager {

    static final List<AccountCenterListener> sOpen = new ArrayList<AccountCenterListener>();
    private static AccountCenterListener sCenter = null;
    private static Account sCurrent = null;
    private static long sNextUserId = 10001;
    private static LoginErrorMsg sNextError = null;

    public static void initSetting(Context context) {
    }

    public static Account getCurrentUser() {
        return sCurrent;
    }

    /** Test control: the next login reports this error instead of an account. */
    public static void failNextLogin(int status, String message) {
        sNextError = new LoginErrorMsg(status, message);
    }

    public static void openYYHLoginActivity(Activity activity, int orientation, CallBackListener listener,
                                            boolean autoLogin) {
        Activity loginActivity = new Activity();
        if (sNextError != null) {
            LoginErrorMsg error = sNextError;
            sNextError = null;
            listener.onLoginError(loginActivity, error);
        } else {
            sCurrent = newAccount();
            listener.onLoginSuccess(loginActivity, sCurrent);
        }
    }

    public static void openYYHAccountCenter(Activity activity, int orientation, boolean showShop,
                                            AccountCenterListener listener,
                                            AccountCenterOpenShopListener shopListener) {
        sOpen.remove(sCenter);
        sCenter = listener;
        sOpen.add(listener);
    }

    /** The user logs out in the open account centre or tool bar. */
    public static void logout() {
        sCurrent = null;
        for (AccountCenterListener l : closeCenter()) {
            l.onLogout();
        }
    }

    /** The user signs in to another account in the open account centre or tool bar. */
    public static void changeAccount() {
        Account cur = sCurrent;
        sCurrent = newAccount();
        for (AccountCenterListener l : closeCenter()) {
            l.onChangeAccount(cur, sCurrent);
        }
    }

    private static List<AccountCenterListener> closeCenter() {
        List<AccountCenterListener> open = new ArrayList<AccountCenterListener>(sOpen);
        sOpen.remove(sCenter);
        sCenter = null;
        return open;
    }

    private static Account newAccount() {
        return new Account(sNextUserId++, UUID.randomUUID().toString());
    }
}
