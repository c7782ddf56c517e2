/*
 * Stand-in for the channel's sign-in SDK (not the SDK itself): just enough for the plug-ins to run.
 */
package com.selrovan.usersdk;

import android.app.Activity;

import com.selrovan.model.ErrorMsg;
import com.selrovan.model.LoginErrorMsg;

public interface CallBackListener {
    void onLoginSuccess(Activity loginActivity, Account account);

    void onLoginError(Activity loginActivity, LoginErrorMsg msg);

    void onError(Activity loginActivity, ErrorMsg msg);
}
