package com.cocos.push.service;

import android.content.Context;
import android.os.Handler;

import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.Logger;

/**
 * Timers of the service, as delayed messages 100 + code on the execute thread. Codes: 0 device
 * submit (DeviceInfoTask), 1 connect again, 2 heartbeat, 3 app register again, 4 init again.
 */
public class TaskAlarmManager {
	private static TaskAlarmManager instance = null;
	private final Context context;
	private final ScheduledTask[] tasks = new ScheduledTask[5];

	private TaskAlarmManager(Context context) {
		this.context = context;
		tasks[0] = new DeviceInfoTask(this, context, 0);
		for (int i = 1; i < tasks.length; i++) {
			tasks[i] = new RetryTask(i);
		}
	}

	public static synchronized TaskAlarmManager getInstance(Context context) {
		if (instance == null) {
			instance = new TaskAlarmManager(context);
		}
		return instance;
	}

	/**
	 * (Re)starts the timer of code; a pending one of the same code is replaced.
	 */
	public void setTaskAlarm(int code) {
		long delay = tasks[code].setNextTaskTime();
		Logger.d("TaskAlarmManager.setTaskAlarm code=" + code + ", delay=" + delay);
		Handler handler = ExecutorManager.getExecuteHandler();
		handler.removeMessages(100 + code);
		handler.sendEmptyMessageDelayed(100 + code, delay);
	}

	public void doTimerTask(int code) {
		if (tasks[code].executeOnTime()) {
			setTaskAlarm(code);
		}
	}

	/**
	 * Cancels the connection's timers (codes 1 to 4); the device submit timer (code 0) keeps running.
	 */
	public void cancelAllTaskAlarm() {
		Handler handler = ExecutorManager.getExecuteHandler();
		for (int i = 1; i < tasks.length; i++) {
			handler.removeMessages(100 + i);
			tasks[i].setInitTime();
		}
	}

	/**
	 * Codes 1 to 4: the heartbeat runs every interval of the cached strategy; the retries wait
	 * 2s, 4s, 8s ... up to 64s between runs.
	 */
	private class RetryTask implements ScheduledTask {
		final int code;
		int period = 0;

		RetryTask(int code) {
			this.code = code;
		}

		@Override
		public int getTimerCode() {
			return code;
		}

		@Override
		public int getLastTaskPeriod() {
			return period;
		}

		@Override
		public void setInitTime() {
			period = 0;
		}

		@Override
		public boolean executeOnTime() {
			switch (code) {
			case 1:
				TaskExecutor.execute(new ExecuteTask(0));
				return false;
			case 2:
				PushMethod.sendHeartBeat();
				return CCExecute.connected;
			case 3:
				PushMethod.doAppRegister(context);
				return false;
			default:
				PushMethod.sendInit();
				return false;
			}
		}

		@Override
		public long setNextTaskTime() {
			if (code == 2) {
				return CacheManager.readHeartBeatStrategy(context).getInterval() * 1000L;
			}
			period = period == 0 ? 2 : Math.min(period * 2, 64);
			return period * 1000L;
		}
	}
}
