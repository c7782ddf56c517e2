/*
 * Stand-in for the payment SDK (not the SDK itself): the pay result callback.
 */
package com.iapppay.mpay.ifmgr;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
