/*
 * Carries the device fields that PackageBuilder writes as deviceid, model and os for msgIds 1001
 * and 2002.
 */
package com.cocos.push.service.model;

import java.util.List;

/**
 * This device and, for the gather endpoint, the apps on it that use push.
 */
public class DeviceSubmitRequest {
    private String deviceId;
    private String model;
    private String osVersion;
    /**
     * Null unless a caller sets it; a null list leaves applist out of the JSON, and an empty list
     * sends an empty array.
     */
    private List<AppListItem> appList;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public List<AppListItem> getAppList() {
        return appList;
    }

    public void setAppList(List<AppListItem> appList) {
        this.appList = appList;
    }
}
