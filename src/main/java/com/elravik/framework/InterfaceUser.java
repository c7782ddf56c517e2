package com.elravik.framework;

/** A login plug-in as the host sees it. */
public interface InterfaceUser {
    boolean isLogined();

    String getUserID();

    boolean isSupportFunction(String functionName);

    String getPluginId();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
