package com.cocos.push.service.model;

/**
 * 1005 reply body; the package it goes back to.
 */
public class AccountResponse {
    private String pkg;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
