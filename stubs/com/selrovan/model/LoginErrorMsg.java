/*
 * Stand-in for the channel's sign-in SDK (not the SDK itself): just enough for the plug-ins to run.
 */
package com.selrovan.model;

public class LoginErrorMsg extends ErrorMsg {
    public LoginErrorMsg(int status, String message) {
        super(status, message);
    }
}
