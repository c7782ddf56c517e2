/*
 * Holds an app's name, version, package name, key, channel and running time as strings and renders
 * them as one flat JSON object for a crash report, while the array form yields null.
 */
package com.testin.agent.entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.common.ErrorLogger;

/**
 * App信息，产生应用基本信息记录
 * 
 */
public final class AppInfo extends ReportItem {

	/**
	 * Fields start as empty strings rather than null, so every key below is written with a string
	 * value.
	 */
	private String appName = "";
	private String appVersion = "";
	private String pkgName = "";
	private String appKey = "";
	private String appChannel = "";
	private String appRunningTime = "";

	private String getAppName() {
		return appName;
	}

	private String getAppVersion() {
		return appVersion;
	}

	private String getPkgName() {
		return pkgName;
	}

	private String getAppKey() {
		return appKey;
	}

	private String getAppChannel() {
		return appChannel;
	}

	private void setAppName(String appName) {
		this.appName = appName;
	}

	private void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	private void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	private void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	private void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	/**
	 * 获取JSONObject
	 * 
	 * @return jsonObject
	 */
	@Override
	public JSONObject toJSONObject() {
		// A new object is built on each call, so later changes to the fields don't alter objects
		// already returned.
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appName", getAppName());
			jsonObject.put("appVersion", getAppVersion());
			jsonObject.put("pkgName", getPkgName());
			jsonObject.put("appKey", getAppKey());
			jsonObject.put("appChannel", getAppChannel());
			jsonObject.put("appRunningTime", appRunningTime);
		} catch (JSONException e) {
			// If a put fails, the error is logged and the object is returned with only the keys
			// added before the failure.
			ErrorLogger.log(e);
		}
		return jsonObject;
	}

	@Override
	public JSONArray toJSONArray() {
		// Only the object form is produced here, so callers of this method get null.
		return null;
	}
}
