/*
 * Mutable request holder naming an app and package, a command string and a list of tags. cmd is
 * stored unchecked, and setTags keeps the caller's list reference, so later changes to that list
 * show through getTags.
 */
package com.cocos.push.service.model;

import java.util.List;

/**
 * 1004 request body: cmd "set" or "del" with the tags of one app.
 */
public class TagRequest {
    private String appId;
    private String pkg;
    private String cmd;
    private List<String> tags;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
