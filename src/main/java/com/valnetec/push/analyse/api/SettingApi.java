package com.valnetec.push.analyse.api;

/**
 * Settings kept in sections of key/value pairs; each getter returns the default when the value is
 * absent.
 */
public interface SettingApi {
    public boolean getAsBoolean(String settingKey, String key, boolean defaultValue);

    public double getAsDouble(String settingKey, String key, double defaultValue);

    public int getAsInteger(String settingKey, String key, int defaultValue);

    public Object getAsObject(String settingKey, String key);

    public String getAsString(String settingKey, String key, String defaultValue);

    /** Asks the settings server for fresh values. */
    public void loadSetting();
}
