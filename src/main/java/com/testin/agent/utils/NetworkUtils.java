/*
 * Reports whether the device has a connected active network, and builds request URLs by putting
 * the configured base address in front of a path.
 */
package com.testin.agent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.base.AgentContext;

/**
 * 网络工具
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 基础地址（"TestinCrash" 的 baseUrl 设置）加上路径
	 */
	public static String buildUrl(String path) {
		Context context = AgentContext.getInstance().getContext();
		// When no context has been set yet, the prefix is empty, so the path comes back unchanged.
		return (context == null ? "" : ConfigUtils.getBaseUrl(context)) + path;
	}
}
