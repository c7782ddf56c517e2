package com.cocos.push.api;

import android.content.Context;

import java.util.List;

/**
 * Int methods return a status code at once. Void methods report problems only through logs or a
 * broadcast.
 */
public abstract interface PushApi
{
	public abstract int cancelAllLocalTimer(Context context);
	
	public abstract int cancelLocalTimer(Context context, long times, String customParam, String notifyTitle, String notifyText);
	
	public abstract void delAlias(Context context);
	
	public abstract int delSilentTime(Context context);
	
	public abstract void delTags(Context context, List<String> tags);
	
	public abstract void init(Context context);
	
	public abstract void init(Context context, String appId, String channel);

	/**
	 * The account string from the public API is used as the alias.
	 */
	public abstract void setAlias(Context context, String account);

	public abstract int setLocalTimer(Context context, boolean timeoutAvailable, long times, String customParam, String notifyTitle, String notifyText);
	
	public abstract int setSilentTime(Context context, int startHour, int startMinute, int endHour, int endMinute);
	
	public abstract void setTags(Context context, List<String> tags);

	public abstract void startPush(Context context);

	public abstract void stopPush(Context context);
}
