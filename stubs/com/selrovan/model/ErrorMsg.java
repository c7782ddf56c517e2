/*
 * Stand-in for the channel's sign-in SDK (not the SDK itself): just enough for the plug-ins to run.
 */
package com.selrovan.model;

public class ErrorMsg {
    public int status;
    public String message;

    public ErrorMsg(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
