/*
 * Process-wide single holder, created lazily on the first getInstance call, that keeps the Context
 * together with one AppInfo and one DeviceInfo made along with it. getContext returns null until
 * setContext has run.
 */
package com.testin.agent.base;

import android.content.Context;

import com.testin.agent.entry.AppInfo;
import com.testin.agent.entry.DeviceInfo;

/**
 * Agent上下文：应用的Context，以及App和设备信息
 */
public final class AgentContext {
	private static AgentContext instance;
	private Context context;
	private final AppInfo appInfo = new AppInfo();
	private final DeviceInfo deviceInfo = new DeviceInfo();

	private AgentContext() {
	}

	public static synchronized AgentContext getInstance() {
		if (instance == null) {
			instance = new AgentContext();
		}
		return instance;
	}

	public void setContext(Context ctx) {
		// The application context is kept whenever one exists, so the stored context is not tied
		// to a single Activity.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public Context getContext() {
		return context;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
}
