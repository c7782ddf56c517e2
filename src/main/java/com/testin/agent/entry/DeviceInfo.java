/*
 * Builds a fresh JSON object on each call holding the device's make, model, OS release, SDK level
 * and first listed ABI. It has no array form.
 */
package com.testin.agent.entry;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.common.ErrorLogger;

/**
 * 设备信息，产生设备基本信息记录
 */
public final class DeviceInfo extends ReportItem {

	@Override
	public JSONObject toJSONObject() {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("manufacturer", Build.MANUFACTURER);
			jsonObject.put("model", Build.MODEL);
			jsonObject.put("osVersion", Build.VERSION.RELEASE);
			jsonObject.put("sdkInt", Build.VERSION.SDK_INT);
			// An empty SUPPORTED_ABIS array gives an empty string here rather than an index error.
			jsonObject.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return jsonObject;
	}

	@Override
	public JSONArray toJSONArray() {
		// Callers of toJSONArray have to handle the null returned here.
		return null;
	}
}
