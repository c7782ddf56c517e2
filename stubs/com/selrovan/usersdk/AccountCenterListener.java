/*
 * Stand-in for the channel's sign-in SDK (not the SDK itself): just enough for the plug-ins to run.
 */
package com.selrovan.usersdk;

public interface AccountCenterListener {
    void onChangeAccount(Account curAccount, Account newAccount);

    void onLogout();
}
