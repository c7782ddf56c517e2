package com.cocos.push.service;

/**
 * A job that TaskAlarmManager runs under a timer code. setNextTaskTime gives the delay in ms
 * before the next run; executeOnTime returns true when the job is to be scheduled
 * again after it ran.
 */
public interface ScheduledTask {
	int getTimerCode();

	int getLastTaskPeriod();

	void setInitTime();

	boolean executeOnTime();

	long setNextTaskTime();
}
