/*
 * Contract for the push operations that PushClient forwards to, implemented by PushClientImpl.
 * Methods returning int report a status code, and the void methods report nothing to the caller.
 */
package com.cocos.push.api;

import android.content.Context;

import java.util.List;

public interface PushApi
{
	public int cancelAllLocalTimer(Context context);
	
	public int cancelLocalTimer(Context context, long times, String customParam, String notifyTitle, String notifyText);
	
	/**
	 * delAlias and setAlias are exposed to apps as delAccount and setAccount.
	 */
	public void delAlias(Context context);
	
	public int delSilentTime(Context context);
	
	public void delTags(Context context, List<String> tags);
	
	public void init(Context context);
	
	public void init(Context context, String appId, String channel);

	public void setAlias(Context context, String account);

	public int setLocalTimer(Context context, boolean timeoutAvailable, long times, String customParam, String notifyTitle, String notifyText);
	
	public int setSilentTime(Context context, int startHour, int startMinute, int endHour, int endMinute);
	
	public void setTags(Context context, List<String> tags);

	public void startPush(Context context);

	public void stopPush(Context context);
}
