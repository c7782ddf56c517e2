/*
 * Checks each push call and turns it into an Intent from AppUtils.createIntent, which is sent with
 * context.startService. The command extra selects the operation: command 1 carries a serialized
 * PushPackage, while commands 4 to 6 carry flat timer or silent-time extras. A null context is
 * logged and, in the int methods, returned as 20000; invalid arguments give 20001. Because the
 * void tag and alias methods cannot return a code, they broadcast it instead, along with the
 * request body they would have sent. init stores appId and channel in shared preferences and
 * starts StartupTask; the class itself has no fields.
 */
package com.cocos.push.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnetec.push.CCAnalyse;
import com.valnetec.push.analyse.CCLog;
import com.cocos.push.api.PushApi;
import com.cocos.push.service.PushPackage;
import com.cocos.push.service.broadcast.AppUtils;
import com.cocos.push.service.broadcast.BroadcastSender;
import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.broadcast.PackageBuilder;
import com.cocos.push.service.broadcast.PreferenceUtils;
import com.cocos.push.service.model.AliasRequest;
import com.cocos.push.service.model.AppRegisterTask;
import com.cocos.push.service.model.TagRequest;

import java.util.List;

public class PushClientImpl implements PushApi {

	/**
	 * ret stays 0 once the Intent is passed to startService, not once timers are gone. A null
	 * context gives 20000.
	 */
	@Override
	public int cancelAllLocalTimer(Context context) {
		int ret = 0;
		if (context == null) {
			ret = 20000;
			Logger.e("CCPushClient.cancelAllLocalTimer() context is null");
		} else {
			Intent intent = AppUtils.createIntent(context);
			intent.putExtra("package", AppUtils.getAppPackageName(context));
			intent.putExtra("command", 5);
			// Type 2 goes out with no time or notify extras, unlike cancelLocalTimer's type 1 on
			// the same command 5, which carries them.
			intent.putExtra("localTimerCancelType", 2);
			context.startService(intent);
		}
				
		Logger.d("CCPushClient.cancelAllLocalTimer() ret=" + ret);
		return ret;
	}

	@Override
	public int cancelLocalTimer(Context context, long times, String customParam, String notifyTitle, String notifyText) {
		int ret = 0;
		if (context == null) {
			ret = 20000;
			Logger.e("CCPushClient.cancelLocalTimer() context is null");
		} else if (!AppUtils.isLocalTimerParamValid(times, notifyTitle, notifyText)) {
			ret = 20001;
		} else {
			Intent intent = AppUtils.createIntent(context);
			intent.putExtra("package", AppUtils.getAppPackageName(context));
			intent.putExtra("time", times);
			// customParam is not checked by isLocalTimerParamValid and is passed on as given, null
			// included.
			intent.putExtra("customParam", customParam);
			intent.putExtra("notifyTitle", notifyTitle);
			intent.putExtra("notifyText", notifyText);
			intent.putExtra("command", 5);
			intent.putExtra("localTimerCancelType", 1);
			context.startService(intent);
		}
		
		Logger.d("CCPushInstance.cancelLocalTimer() ret=" + ret);
		return ret;
	}

	@Override
	public void delAlias(Context context) {
		if (context == null) {
			Logger.e("CCPushClient.delAccount() context is null");
		} else {
			AliasRequest request = PackageBuilder.createAliasRequest(context);
			request.setAlias(null);
			PushPackage pkg = new PushPackage(1005, PackageBuilder.generatePackageBody(1005, request));
			Intent intent = AppUtils.createIntent(context);
			Bundle bundle = new Bundle();
			// Here the "package" key holds a Serializable PushPackage, whereas the flat-extra
			// commands put the package name string under the same key. The command value tells the
			// service which form to expect.
			bundle.putSerializable("package", pkg);
			intent.putExtras(bundle);
			intent.putExtra("command", 1);
			context.startService(intent);
		} 
	}

	@Override
	public int delSilentTime(Context context) {
		int ret = 0;
		if (context == null) {
			ret = 20000;
			Logger.e("CCPushClient.delSilentTime() context is null");
		} else {
			Intent intent = AppUtils.createIntent(context);
			intent.putExtra("package", AppUtils.getAppPackageName(context));
			// Type 2 sends no silentTime array, while setSilentTime sends type 1 with the four
			// values. The method returns 0 once the Intent is handed off.
			intent.putExtra("silentTimeOperateType", 2);
			intent.putExtra("command", 6);
			context.startService(intent);
		}
		
		return ret;
	}

	@Override
	public void delTags(Context context, List<String> tags) {
		if (context == null) {
			Logger.e("CCPushClient.delTags() context is null");
		} else {
			int ret = 0;
			// A null or empty list fails just like an invalid tag. One bad tag rejects the whole
			// list, so no partial delete is ever sent.
			if (tags == null || tags.size() == 0) {
				ret = 20001;
			} else {
				boolean isValid = true;
				for (String tag : tags) {
					if (!AppUtils.isTagParamValid(tag)) {
						isValid = false;
						break;
					}
				}
				if (!isValid) {
					ret = 20001;
				} else {
					TagRequest request = PackageBuilder.createTagRequest(context);
					request.setCmd("del");
					request.setTags(tags);
					PushPackage pkg = new PushPackage(1004, PackageBuilder.generatePackageBody(1004, request));
					Intent intent = AppUtils.createIntent(context);
					Bundle bundle = new Bundle();
					bundle.putSerializable("package", pkg);
					intent.putExtras(bundle);
					intent.putExtra("command", 1);
					context.startService(intent);
				}
			}
			// Since this method returns nothing, a failure goes out as a RECEIVE broadcast
			// carrying ret, the 1004 command and a body rebuilt with the rejected tags, which may
			// be null. A null context is only logged and is not broadcast.
			if (ret != 0) 
			{
				TagRequest request = PackageBuilder.createTagRequest(context);
				request.setCmd("del");
				request.setTags(tags);
				BroadcastSender.sendBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1, ret, 1004, PackageBuilder.generatePackageBody(1004, request), AppUtils.getAppPackageName(context));
			}
		} 
	}

	@Override
	public void init(Context context) 
	{
		if (context == null) 
		{
			Logger.e("CCPushClient.init() context is null");
		} 
		else 
		{
			// Both values come from the manifest. If no appId is found there, the three-argument
			// init logs and returns without storing anything.
			String appId = AppUtils.getAppIdFromManifest(context);
			String channel = AppUtils.getAppChannelFromManifest(context);
			init(context, appId, channel);
		}
	}

	@Override
	public void init(Context context, String appId, String channel) 
	{
		if (context == null) 
		{
			Logger.e("CCPushClient.init() context is null");
		} 
		else if (TextUtils.isEmpty(appId)) 
		{
			Logger.e("CCPushClient.init() appId is null");
		}
		else
		{
			// A null channel becomes an empty string, so CCAnalyse and the stored preference never
			// receive null.
			if(channel == null)
			{
				channel = "";
			}
			
			// Analytics logging is switched off before CCAnalyse is initialised with the same
			// appId and channel.
			CCLog.setEnable(false); 
			CCAnalyse.init(context, appId, channel);
			SharedPreferences sp = PreferenceUtils.getSP(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("appId", appId);
			editor.putString("channel", channel);
			// commit writes synchronously, so both values are saved before the old service is
			// stopped and StartupTask starts. The boolean that commit returns is ignored.
			editor.commit();
			Logger.i("init cocos push, version : 1.0.4, appId : " + appId + ", channel : " + channel);
			AppUtils.stopOldPushService(context);
			// Startup continues in StartupTask, which is given this instance and the context.
			new StartupTask(this).execute(context);
		}
	}

	@Override
	public void setAlias(Context context, String account) {
		if (context == null) {
			Logger.e("CCPushClient.setAccount() context is null");
		} else {
			int ret = 0;
			// isAliasParamValid decides. On failure, 20001 is broadcast with the rejected account
			// instead of being returned.
			if (!AppUtils.isAliasParamValid(account)) {
				ret = 20001;
			} else {
				AliasRequest request = PackageBuilder.createAliasRequest(context);
				request.setAlias(account);
				
				PushPackage pkg = new PushPackage(1005, PackageBuilder.generatePackageBody(1005, request));
				Intent intent = AppUtils.createIntent(context);
				Bundle bundle = new Bundle();
				bundle.putSerializable("package", pkg);
				intent.putExtras(bundle);
				intent.putExtra("command", 1);
				context.startService(intent);
			}
			if (ret != 0) {
				AliasRequest request = PackageBuilder.createAliasRequest(context);
				request.setAlias(account);
				BroadcastSender.sendBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1, ret, 1005, PackageBuilder.generatePackageBody(1005, request), AppUtils.getAppPackageName(context));
			} 
		} 
	}

	@Override
	public int setLocalTimer(Context context, boolean timeoutAvailable, long times, String customParam, String notifyTitle, String notifyText) {
		int ret = 0;
		if (context == null) 
		{
			ret = 20000;
			Logger.e("CCPushClient.setLocalTimer() context is null");
		}
		else if (!AppUtils.isLocalTimerParamValid(times, notifyTitle, notifyText)) 
		{
			ret = 20001;
		} else 
		{
			Intent intent = AppUtils.createIntent(context);
			intent.putExtra("package", AppUtils.getAppPackageName(context));
			// Only setLocalTimer sends timeoutAvailable. The cancel calls send just time,
			// customParam and the two texts.
			intent.putExtra("timeoutAvailable", timeoutAvailable);
			intent.putExtra("time", times);
			intent.putExtra("customParam", customParam);
			intent.putExtra("notifyTitle", notifyTitle);
			intent.putExtra("notifyText", notifyText);
			// Command 4 is used only here, while both cancel calls share command 5.
			intent.putExtra("command", 4);
			context.startService(intent);
		}
		
		Logger.d("CCPushInstance.setLocalTimer() ret=" + ret);
		return ret;
	}

	@Override
	public int setSilentTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		int ret = 0;
		if (context == null) {
			ret = 20000;
			Logger.e("CCPushClient.setSilentTime() context is null");
		} else {
			// If the check passes, the values go out as one int array in the order start hour,
			// start minute, end hour, end minute. For example, (22, 0, 7, 30) sends {22, 0, 7, 30}
			// with type 1 and returns 0.
			if (!AppUtils.isSilentTimeParamValid(startHour, startMinute, endHour, endMinute)) {
				ret = 20001;
			} else {
				Intent intent = AppUtils.createIntent(context);
				intent.putExtra("package", AppUtils.getAppPackageName(context));
				intent.putExtra("silentTime", new int[]{startHour, startMinute, endHour, endMinute});
				intent.putExtra("silentTimeOperateType", 1);
				intent.putExtra("command", 6);
				context.startService(intent);
			}
		}
		
		return ret;
	}

	@Override
	public void setTags(Context context, List<String> tags) {
		if (context == null) {
			Logger.e("CCPushClient.setTags() context is null");
		} else {
			int ret = 0;
			// Uses the same checks and failure broadcast as delTags, with cmd "set" in place of
			// "del".
			if (tags == null || tags.size() == 0) {
				ret = 20001;
			} else {
				boolean isValid = true;
				for (String tag : tags) {
					if (!AppUtils.isTagParamValid(tag)) {
						isValid = false;
						break;
					}
				}
				if (!isValid) {
					ret = 20001;
				} else {
					TagRequest request = PackageBuilder.createTagRequest(context);
					request.setCmd("set");
					request.setTags(tags);
					
					PushPackage pkg = new PushPackage(1004, PackageBuilder.generatePackageBody(1004, request));
					Intent intent = AppUtils.createIntent(context);
					Bundle bundle = new Bundle();
					bundle.putSerializable("package", pkg);
					intent.putExtras(bundle);
					intent.putExtra("command", 1);
					context.startService(intent);
				}
			}
			if (ret != 0) {
				TagRequest request = PackageBuilder.createTagRequest(context);
				request.setCmd("set");
				request.setTags(tags);
				BroadcastSender.sendBroadcast(context, "com.cocos.push.service.action.RECEIVE", 1, ret, 1004, PackageBuilder.generatePackageBody(1004, request), AppUtils.getAppPackageName(context));
			} 
		} 
	}

	@Override
	public void startPush(Context context) {
		if (context == null) {
			Logger.e("CCPushClient.startPush() context is null");
		} else {
			// startPush and stopPush build the same 1003 package and differ only in the action,
			// "login" or "logout".
			AppRegisterTask request = PackageBuilder.createAppStateRequest(context);
			request.setAction("login");
			
			PushPackage pkg = new PushPackage(1003, PackageBuilder.generatePackageBody(1003, request));
			Intent intent = AppUtils.createIntent(context);
			Bundle bundle = new Bundle();
			bundle.putSerializable("package", pkg);
			intent.putExtras(bundle);
			intent.putExtra("command", 1);
			context.startService(intent);
		}
	}

	@Override
	public void stopPush(Context context) {
		if (context == null) {
			Logger.e("CCPushClient.stopPush() context is null");
		} else {
			AppRegisterTask request = PackageBuilder.createAppStateRequest(context);
			request.setAction("logout");
			
			PushPackage pkg = new PushPackage(1003, PackageBuilder.generatePackageBody(1003, request));
			Intent intent = AppUtils.createIntent(context);
			Bundle bundle = new Bundle();
			bundle.putSerializable("package", pkg);
			intent.putExtras(bundle);
			intent.putExtra("command", 1);
			context.startService(intent);
		}
	}
}
