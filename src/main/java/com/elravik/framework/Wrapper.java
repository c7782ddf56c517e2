package com.elravik.framework;

import java.util.Hashtable;

/** Holds the developer info that the host hands in before it creates a plug-in. */
public class Wrapper {

    private static Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

    public static void setDeveloperInfo(Hashtable<String, String> info) {
        sDeveloperInfo = info;
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        return sDeveloperInfo;
    }
}
