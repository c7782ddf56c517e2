/*
 * Logs the agent's own errors as warnings under one tag, with the throwable's text and its stack.
 */
package com.testin.agent.common;

import android.util.Log;

/**
 * Agent内部错误日志
 */
public final class ErrorLogger {
	private static final String TAG = "TestAgent";

	private ErrorLogger() {
	}

	public static void log(Throwable e) {
		Log.w(TAG, String.valueOf(e), e);
	}
}
