package com.cocos.push.client;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cocos.push.service.broadcast.AppUtils;
import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.PackageBuilder;
import com.cocos.push.service.model.AppListItem;
import com.cocos.push.service.model.AppRegisterTask;

/**
 * Run by init: queues this app's register task and device submit item unless the success caches
 * already hold them, then starts the service with command 0.
 */
class StartupTask extends AsyncTask<Context, Void, Void> {
	final PushClientImpl client;

	StartupTask(PushClientImpl client) {
		this.client = client;
	}

	@Override
	protected Void doInBackground(Context... params) {
		Context context = params[0];
		AppRegisterTask register = PackageBuilder.createAppStateRequest(context);
		register.setAction("register");
		if (!CacheManager.isAppRegisterExistInSuccessCache(context, register)) {
			CacheManager.saveOneAppRegisterTask(context, register);
		}
		AppListItem item = new AppListItem();
		item.setAppId(register.getAppId());
		item.setPkg(register.getPkg());
		item.setGamever(register.getGameVer());
		item.setChannel(register.getChannel());
		item.setVer(PushClient.getSDKVersion());
		if (!CacheManager.isDeviceSubmitExistInSuccessCache(context, item)) {
			CacheManager.saveOneDeviceSubmitTask(context, item);
		}
		Intent intent = AppUtils.createIntent(context);
		intent.putExtra("command", 0);
		intent.putExtra("apppackage", register.getPkg());
		// The service compares this with its own 17005 and answers a newer one with UPDATE.
		intent.putExtra("pushversion", 17005);
		context.startService(intent);
		return null;
	}
}
