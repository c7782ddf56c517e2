/*
 * Scheduled task that submits device info through DeviceSubmitManager each time it fires, then
 * stretches its own delay from 1 second up to a steady 300 seconds.
 */
package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.submit.DeviceSubmitManager;

public class DeviceInfoTask implements ScheduledTask {
	@Override
	public int getTimerCode() {
		return 0;
	}

	public DeviceInfoTask(TaskAlarmManager taskAlarmManager, Context context, int time) {
		this.alarmManager = taskAlarmManager;
		this.context = context;
		this.period = time;
	}
	final TaskAlarmManager alarmManager;
	public int period = 0;
	private Context context;

	@Override
	public int getLastTaskPeriod() {
		return this.period;
	}

	@Override
	public void setInitTime() {

	}

	@Override
	public boolean executeOnTime() {
		DeviceSubmitManager.getInstance(context).submitDeviceInfo();
		return false;
	}

	@Override
	public long setNextTaskTime() {
		// Back off: 1s, 3s, 30s, 60s, then every 300s
		if (this.period == 0) {
			this.period = 1;
		} else if (this.period == 1) {
			this.period = 3;
		} else if (this.period == 3) {
			this.period = 30;
		} else if (this.period == 30) {
			this.period = 60;
		} else if (this.period == 60) {
			this.period = 300;
		} else {
			this.period = 300;
		}
		// The period is kept in seconds and returned in milliseconds. A period of 30 becomes 60,
		// and the call returns 60000. A starting period outside the chain, such as 5, jumps
		// straight to 300.
		return this.period * 1000;
	}
}
