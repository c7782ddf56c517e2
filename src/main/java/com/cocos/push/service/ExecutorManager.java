/*
 * Builds the execute thread and its handler lazily, both static and guarded by the class lock.
 * stop quits the looper, dropping pending messages such as timers, and clears both, so the next
 * getExecuteHandler starts a fresh thread.
 */
package com.cocos.push.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Owns the one execute thread; every message on its handler goes to CCExecute.handle.
 */
public class ExecutorManager {
	private static HandlerThread thread = null;
	private static Handler handler = null;

	public static synchronized Handler getExecuteHandler() {
		if (handler == null) {
			thread = new HandlerThread("CCExecute");
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					CCExecute.handle(msg);
				}
			};
		}
		return handler;
	}

	public static synchronized void stop() {
		if (thread != null) {
			thread.quit();
		}
		thread = null;
		handler = null;
	}
}
