/*
 * Each subclass supplies both an object form and an array form; DeviceInfo returns null for the
 * array.
 */
package com.testin.agent.entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报条目，crash记录中以JSON写入的信息
 */
public abstract class ReportItem {

	public abstract JSONObject toJSONObject();

	public abstract JSONArray toJSONArray();
}
