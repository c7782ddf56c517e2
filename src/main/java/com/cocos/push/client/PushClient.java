/*
 * Static dispatcher between the public CCPush facade and one shared PushApi implementation. Each
 * method fetches that instance through getInstance and forwards its arguments unchanged. The only
 * work done here is getSDKVersion, which returns a constant string. delAccount and setAccount are
 * renamed onto delAlias and setAlias.
 */
package com.cocos.push.client;

import android.content.Context;

import com.cocos.push.api.PushApi;

import java.util.List;

public class PushClient
{
	/**
	 * Shared by every static method. It is created on first use and never replaced or cleared
	 * afterwards.
	 */
	private static PushApi instance = null;

	/**
	 * synchronized so that two threads arriving together on first use cannot each build their own
	 * PushClientImpl.
	 */
	private static synchronized PushApi getInstance()
	{
		if (instance == null) {
			instance = new PushClientImpl();
		}
		return instance;
	}
	
	public static int cancelAllLocalTimer(Context context) {
		return getInstance().cancelAllLocalTimer(context);
	}
	
	public static int cancelLocalTimer(Context context, long times, String customParam, String notifyTitle, String notifyText) {
		return getInstance().cancelLocalTimer(context, times, customParam, notifyTitle, notifyText);
	}
	
	/**
	 * Account calls map onto the alias methods of PushApi.
	 */
	public static void delAccount(Context context) {
		getInstance().delAlias(context);
	}
	
	public static int delSilentTime(Context context) {
		return getInstance().delSilentTime(context);
	}
	
	public static void delTags(Context context, List<String> tags) {
		getInstance().delTags(context, tags);
	}

	/**
	 * This literal is not read from anywhere. PushClientImpl.init logs the same string, so the two
	 * must be changed together.
	 */
	public static String getSDKVersion()
	{
		return "1.0.4";
	}

	public static void init(Context context) {
		getInstance().init(context);
	}
	
	public static void init(Context context, String appId, String channel) {
		getInstance().init(context, appId, channel);
	}
	
	public static void setAccount(Context context, String account) {
		getInstance().setAlias(context, account);
	}
	
	public static int setLocalTimer(Context context, boolean timeoutAvailable, long times, String customParam, String notifyTitle, String notifyText) {
		return getInstance().setLocalTimer(context, timeoutAvailable, times, customParam, notifyTitle, notifyText);
	}
	
	public static int setSilentTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		return getInstance().setSilentTime(context, startHour, startMinute, endHour, endMinute);
	}

	public static void setTags(Context context, List<String> tags) {
		getInstance().setTags(context, tags);
	}

	public static void startPush(Context context) {
		getInstance().startPush(context);
	}

	public static void stopPush(Context context) {
		getInstance().stopPush(context);
	}
	
}
