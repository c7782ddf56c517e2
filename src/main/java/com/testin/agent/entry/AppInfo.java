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
	 * Every field starts as an empty string, so toJSONObject writes a string under every key even
	 * when no setter was called.
	 */
	private String appName = "";
	private String appVersion = "";
	private String pkgName = "";
	private String appKey = "";
	private String appChannel = "";
	private String appRunningTime = "";

	private String __getAppName() {
		return appName;
	}

	private String __getAppVersion() {
		return appVersion;
	}

	private String __getPkgName() {
		return pkgName;
	}

	private String __getAppKey() {
		return appKey;
	}

	private String __getAppChannel() {
		return appChannel;
	}

	private void setAppName(String aN) {
		appName = aN;
	}

	private void setAppVersion(String aV) {
		appVersion = aV;
	}

	private void setPkgName(String pN) {
		pkgName = pN;
	}

	private void setAppKey(String aK) {
		appKey = aK;
	}

	private void setAppChannel(String cH) {
		appChannel = cH;
	}

	/**
	 * 获取JSONObject
	 * 
	 * @return jsonObject
	 */
	@Override
	public JSONObject toJSONObject() {
		final JSONObject jsonObject = new JSONObject();
		// A JSONException is logged rather than thrown, so callers may get an object holding only
		// the keys written before the failure.
		try {
			jsonObject.put("appName", __getAppName());
			jsonObject.put("appVersion", __getAppVersion());
			jsonObject.put("pkgName", __getPkgName());
			jsonObject.put("appKey", __getAppKey());
			jsonObject.put("appChannel", __getAppChannel());
			jsonObject.put("appRunningTime", appRunningTime);
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return jsonObject;
	}

	@Override
	public JSONArray toJSONArray() {
		// This record is serialized only as a single object; the array form always returns null.
		return null;
	}
}
