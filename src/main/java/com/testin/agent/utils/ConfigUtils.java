/*
 * Reads agent settings, each with a fixed default, from the same preferences file that AgentUtils
 * reads logs from, and writes the foreground flag there. Each call fetches the preferences anew.
 */
package com.testin.agent.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Agent设置，保存在 "TestinCrash" preferences 中
 */
public final class ConfigUtils {
	private static final String PREFS = "TestinCrash";

	private ConfigUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 上报模式：0 处理完之后发送，1 仅保存
	 */
	public static int getUploadMode(Context context) {
		return prefs(context).getInt("reportMode", 0);
	}

	/**
	 * 上传超时（毫秒）
	 */
	public static int getTimeout(Context context) {
		// The default of 10000 is ten seconds.
		return prefs(context).getInt("timeout", 10000);
	}

	/**
	 * 上传的基础地址，如 http://127.0.0.1:8080
	 */
	public static String getBaseUrl(Context context) {
		return prefs(context).getString("baseUrl", "");
	}

	public static String getSessionId(Context context) {
		return prefs(context).getString("sessionId", "");
	}

	public static int getCrashFlag(Context context) {
		return prefs(context).getInt("crashFlag", 0);
	}

	public static void setForeground(Context context, boolean isForeground) {
		// apply writes to disk asynchronously, so the call returns before the value is stored,
		// though reads in this process see the new value at once.
		prefs(context).edit().putBoolean("isForeground", isForeground).apply();
	}
}
