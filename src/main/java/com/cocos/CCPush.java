/*
 * Static entry point for the host app. Every method except setDebugMode passes its arguments
 * unchanged to the static method of the same name in PushClient and returns that result, while
 * setDebugMode goes straight to Logger. delAccount and setAccount end up in the alias calls of the
 * PushApi implementation. No state is kept here, so any required call order comes from PushClient
 * and its implementation.
 */
package com.cocos;

import android.content.Context;

import com.cocos.push.client.PushClient;
import com.cocos.push.service.broadcast.Logger;

import java.util.List;

public class CCPush {
    
	/**
	 * Returns PushClient's status code as given: 0 once the request is handed to the service,
	 * 20000 for a null context.
	 */
	public static int cancelAllLocalTimer(Context context) {
		return PushClient.cancelAllLocalTimer(context);
	}
    
	public static int cancelLocalTimer(Context context, long time, String customParam, String notifyTitle, String notifyText) {
		return PushClient.cancelLocalTimer(context, time, customParam, notifyTitle, notifyText);
	}
	
	public static void delAccount(Context context) {
		PushClient.delAccount(context);
	}
	
	public static int delSilentTime(Context context) {
		return PushClient.delSilentTime(context);
	}
	
	public static void delTags(Context context, List<String> tags) {
		PushClient.delTags(context, tags);
	}
	
	public static String getSDKVersion() {
		return PushClient.getSDKVersion();
	}
	
	public static void init(Context context) {
		PushClient.init(context);
	}
	
	public static void init(Context context, String appId, String channel) {
		PushClient.init(context, appId, channel);
	}
	
	public static void setAccount(Context context, String account) {
		PushClient.setAccount(context, account);
	}
			
	/**
	 * Only switches Logger output and never calls getInstance, so it does not create the
	 * PushClient instance.
	 */
	public static void setDebugMode(boolean debugMode) {
		Logger.setDebugMode(debugMode);
	}
	
	public static int setLocalTimer(Context context, boolean timeoutAvailable, long time, String customParam, String notifyTitle, String notifyText) {
		return PushClient.setLocalTimer(context, timeoutAvailable, time, customParam, notifyTitle, notifyText);
	}
	
	public static int setSilentTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		return PushClient.setSilentTime(context, startHour, startMinute, endHour, endMinute);
	}
	
	public static void setTags(Context context, List<String> tags) {
		PushClient.setTags(context, tags);
	}
	
	public static void startPush(Context context) {
		PushClient.startPush(context);
	}
	
	public static void stopPush(Context context) {
		PushClient.stopPush(context);
	}
}
