/*
 * Holds no state apart from the current page, and each helper builds one part of a crash record at
 * the moment it is called. The parts are memory and thread counts, locale, timezone and uptime,
 * text kept in preferences, and a stack trace. After a JSON error, the partly filled object is
 * returned.
 */
package com.testin.agent.utils;

import android.content.Context;
import android.os.SystemClock;

import com.testin.agent.common.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 采集crash记录的运行时、环境、日志与堆栈信息
 */
public final class AgentUtils {
	/**
	 * 当前页面，写入环境信息
	 */
	private static volatile String current;

	private AgentUtils() {
	}

	public static void setCurrent(String page) {
		// Because the field is volatile, a page set on the main thread can be read by a crash
		// handler running on another thread.
		current = page;
	}

	public static JSONObject getRuntimeInfo() {
		Runtime rt = Runtime.getRuntime();
		JSONObject json = new JSONObject();
		try {
			// The memory values are in bytes, and threads counts only the caller's thread group.
			json.put("maxMemory", rt.maxMemory());
			json.put("totalMemory", rt.totalMemory());
			json.put("freeMemory", rt.freeMemory());
			json.put("processors", rt.availableProcessors());
			json.put("threads", Thread.activeCount());
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return json;
	}

	public static JSONObject getEnvironment() {
		JSONObject json = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so the environment lacks "page"
			// until setCurrent has run.
			json.put("page", current);
			json.put("locale", Locale.getDefault().toString());
			json.put("timezone", TimeZone.getDefault().getID());
			// Milliseconds since boot, including deep sleep.
			json.put("uptime", SystemClock.elapsedRealtime());
		} catch (JSONException e) {
			ErrorLogger.log(e);
		}
		return json;
	}

	/**
	 * 应用写入 "TestinCrash" preferences 的用户日志
	 */
	public static String getUserLogs(Context context) {
		return context.getSharedPreferences("TestinCrash", Context.MODE_PRIVATE).getString("userLogs", "");
	}

	/**
	 * 应用写入 "TestinCrash" preferences 的附加信息
	 */
	public static String getExtraInfo(Context context) {
		return context.getSharedPreferences("TestinCrash", Context.MODE_PRIVATE).getString("extraInfo", "");
	}

	public static String getStackTrace(Throwable ex) {
		StringWriter sw = new StringWriter();
		// printStackTrace includes the cause chain, so nested causes appear as well.
		ex.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
