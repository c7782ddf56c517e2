/*
 * One-way switch: stop sets it, nothing here clears it, and volatile makes the change visible
 * across threads.
 */
package com.testin.agent.common;

/**
 * 数据采集：崩溃处理开始后停止，之后的应用状态变化不再记录
 */
public final class DataCollector {
	private static volatile boolean stopped = false;

	private DataCollector() {
	}

	public static void stop() {
		stopped = true;
	}

	static boolean isStopped() {
		return stopped;
	}
}
