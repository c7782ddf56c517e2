package com.cocos.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.broadcast.NetworkMonitor;

/**
 * Network changes seen by the service: NetworkMonitor takes the new state; when it differs from
 * the old one the connection is dropped and, with a network, made again.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	final CCPushService service;

	ConnectivityReceiver(CCPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String before = NetworkMonitor.getInstance().getNetState();
		ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkMonitor.getInstance().setNetState(cm.getActiveNetworkInfo());
		String now = NetworkMonitor.getInstance().getNetState();
		Logger.d("ConnectivityReceiver net " + before + " -> " + now);
		if (before != now) {
			PushMethod.reConnect();
		}
	}
}
