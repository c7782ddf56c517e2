/*
 * Stand-in for the channel's sign-in SDK (not the SDK itself): the floating tool bar. Shown, it hands
 * the user's logout or account change (asked for through AccountManager) to its listener.
 */
package com.selrovan.usersdk;

import android.app.Activity;

public class YYHToolBar {
    private final AccountCenterListener mListener;

    public YYHToolBar(Activity activity, int place, int color, int orientation, boolean showShop,
                      AccountCenterListener listener, boolean showUser,
                      AccountCenterOpenShopListener shopListener, boolean debug) {
        mListener = listener;
    }

    public void show() {
        AccountManager.sOpen.add(mListener);
    }

    public void hide() {
        AccountManager.sOpen.remove(mListener);
    }
}
