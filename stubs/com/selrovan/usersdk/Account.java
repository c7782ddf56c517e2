/*
 * Stand-in for the channel's sign-in SDK (not the SDK itself): just enough for the plug-ins to run.
 */
package com.selrovan.usersdk;

public class Account {
    public long userId;
    public String ticket;

    public Account(long userId, String ticket) {
        this.userId = userId;
        this.ticket = ticket;
    }
}
