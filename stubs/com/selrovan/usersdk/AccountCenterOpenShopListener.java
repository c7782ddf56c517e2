/*
 * Stand-in for the channel's sign-in SDK (not the SDK itself): just enough for the plug-ins to run.
 */
package com.selrovan.usersdk;

import android.app.Activity;

public interface AccountCenterOpenShopListener {
    boolean openShop(Activity activity);
}
