package com.cocos.push.service;

/**
 * Hands an ExecuteTask to the execute thread, in order.
 */
public class TaskExecutor {

	public static void execute(ExecuteTask task) {
		ExecutorManager.getExecuteHandler().obtainMessage(task.what, task.arg1, task.arg2, task.obj).sendToTarget();
	}
}
