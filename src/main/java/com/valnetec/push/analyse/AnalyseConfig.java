/*
 * Gives the analytics switches, the upload address and the retry delay, each read from the
 * "analyse" section of the settings object held by SettingManager. Every getter falls back to a
 * fixed default (false, the built-in address, 60) while no settings object exists.
 * initAnalyseSetting must therefore run before remote values can take effect.
 */
package com.valnetec.push.analyse;

import com.valnetec.push.analyse.api.SettingApi;

/**
 * Behaviour switches read from the remote settings (section "analyse"), with defaults.
 */
public class AnalyseConfig {
    private static final String SECTION = "analyse";
    private static final String DEFAULT_UPLOAD_URL = "http://analyse.example/as/e";
    private static final int DEFAULT_RETRY_TIME = 60;

    public static void initAnalyseSetting(String appId) {
        SettingManager.createSetting(appId);
    }

    private static boolean getBoolean(String key) {
        SettingApi setting = SettingManager.getInstance();
        // A missing settings object and a missing key both read as false, so every switch is off
        // until the settings turn it on.
        return setting != null && setting.getAsBoolean(SECTION, key, false);
    }

    public static boolean isDisableAppInfo() {
        return getBoolean("disable_app_info");
    }

    public static boolean isDisableUpload() {
        return getBoolean("disable_upload");
    }

    public static boolean isUploadOnWifiOnly() {
        return getBoolean("upload_wifi_only");
    }

    /** Seconds to wait before a failed upload is tried again. */
    public static int getUploadRetryTime() {
        SettingApi setting = SettingManager.getInstance();
        // The default of 60 seconds is used both before the settings exist and when the key is
        // absent from them.
        return setting == null ? DEFAULT_RETRY_TIME
                : setting.getAsInteger(SECTION, "upload_retry_time", DEFAULT_RETRY_TIME);
    }

    public static String getUploadUrl() {
        SettingApi setting = SettingManager.getInstance();
        return setting == null ? DEFAULT_UPLOAD_URL
                : setting.getAsString(SECTION, "upload_url", DEFAULT_UPLOAD_URL);
    }
}
