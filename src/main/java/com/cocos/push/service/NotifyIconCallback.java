/*
 * Callback handed to the icon download for a notification. When the fetch reports success, it
 * broadcasts the stored message on the notification SHOW action. On failure it only logs, so that
 * notification is never shown.
 */
package com.cocos.push.service;

import android.content.Context;
import android.util.Log;

import com.cocos.push.service.broadcast.BroadcastSender;
import com.cocos.push.service.broadcast.IconFinishCallback;
import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.model.NotifyMessage;

/*
描述: 用于获取完notification icon后的回调.
*/

final class NotifyIconCallback implements IconFinishCallback {
	final Context context;
	final NotifyMessage pushMessage;

	NotifyIconCallback(Context context, NotifyMessage pushMessage) {
		this.context = context;
		this.pushMessage = pushMessage;
	}

	@Override
	public void OnFinish(boolean ret) {
        Log.d("ccc", "CCPackageHandler CCNotifyIconManager.getIconAndSaveToCache OnFinish ret=" + ret);
		if (ret) {
			BroadcastSender.sendNotifyBroadcast(context, "com.cocos.push.service.action.notification.SHOW", pushMessage);
		} else {
			Logger.d("CCPackageHandler CCNotifyIconManager.getIconAndSaveToCache OnFinish ret=" + ret);
		}
	}
}
