package com.cocos.push.service.model;

/**
 * 1004 reply body; the package it goes back to.
 */
public class TagsResponse {
    private String pkg;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
