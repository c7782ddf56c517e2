/*
 * Builds outgoing requests as PushPackage objects and hands them to TaskExecutor: heartbeat, app
 * register and push feedback go as ExecuteTask code 7, and init goes as code 8. Sends are gated on
 * the CCExecute connected and initSent flags, and register and init also check the network state.
 * Connection control combines ConnectionManager disconnects with TaskAlarmManager timer codes;
 * startConnect arms timer 1.
 */
package com.cocos.push.service;

import android.content.Context;
import android.util.Log;

import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.broadcast.NetworkMonitor;
import com.cocos.push.service.broadcast.PackageBuilder;
import com.cocos.push.service.cache.AppMsgDbHelper;
import com.cocos.push.service.model.AppRegisterTask;
import com.cocos.push.service.model.NotifyMessage;
import com.cocos.push.service.model.PushFeedbackRequest;

/**
 * The requests that the service sends to the push server, and its connection timers.
 */
public class PushMethod {

	/**
	 * Unlike reConnect, this also closes the app message database and arms no connect timer.
	 */
	public static void closeConnet() {
		ConnectionManager.disConnectNoRetry();
		resetConnection();
		AppMsgDbHelper.closeDB();
	}

	/**
	 * Sends one pending register task per call; the handler calls this again each time a register
	 * reply arrives. If no task is pending, or the head task's action is not register, init is
	 * treated as complete. When the preconditions fail, timer 3 retries later.
	 */
	public static void doAppRegister(Context context) {
		Logger.d("send app register request.");
		if (NetworkMonitor.getInstance().getNetState() != "none" && CCExecute.connected && CCExecute.initSent) {
			AppRegisterTask appRegisterTask = CacheManager.readOneAppRegisterTask(context);
			if (appRegisterTask != null && "register".equals(appRegisterTask.getAction())) {
				Log.d("ccc", "CCPushMethod.doAppRegister(). pkg==" + appRegisterTask.getPkg());
				PushPackage pack = new PushPackage(1003, PackageBuilder.generatePackageBody(1003, appRegisterTask));

				ExecuteTask executeTask = new ExecuteTask(7, 0, 0, pack);
				TaskExecutor.execute(executeTask);
			} else {
				Logger.i("cocos push init succeed!");
				CCExecute.ready = true;
				CCPushService.sendNextCachePackage();
			}
		} else {
			setTimer(3);
		}
	}

	public static void feedbackPush(Context context, NotifyMessage ret, int seq) {
		Logger.d("send feedback push msg request.");
		if (CCExecute.connected && CCExecute.initSent) {
			PushFeedbackRequest body = PackageBuilder.createPushRequest(context);
			body.setAppId(ret.getAppId());
			body.setContext(ret.getContext());
			body.setMsgId(ret.getMsgId());
			body.setRetCode(0);
			body.setRetMsg("success.");
			PushPackage pack = new PushPackage(1006, PackageBuilder.generatePackageBody(1006, body));
			// The acknowledgement carries the seq of the received push package.
			pack.setSeq(seq);
			ExecuteTask executeTask = new ExecuteTask(7, 0, 0, pack);
			TaskExecutor.execute(executeTask);
		}
	}

	public static void reConnect() {
		ConnectionManager.disConnectNoRetry();
		resetConnection();
		startConnect();
	}

	/**
	 * Tells the service the socket is gone and cancels every task alarm, so no timer from the old
	 * connection is left to fire.
	 */
	private static void resetConnection() {
		CCPushService.onSocketDisConnect();
		TaskAlarmManager.getInstance(CCPushService.appContext).cancelAllTaskAlarm();
	}

	public static void sendHeartBeat() {
		Logger.d("send heart beat request.");
		if (CCExecute.connected && CCExecute.initSent) {
			// A heartbeat request has no body.
			PushPackage pack = new PushPackage(1002, null);
			ExecuteTask executeTask = new ExecuteTask(7, 0, 0, pack);
			TaskExecutor.execute(executeTask);
		}
	}

	public static void sendInit() {
		if (NetworkMonitor.getInstance().getNetState() != "none") {
			ExecuteTask executeTask = new ExecuteTask(8);
			TaskExecutor.execute(executeTask);
		}
	}

	public static void setTimer(int timerCode) {
		TaskAlarmManager.getInstance(CCPushService.appContext).setTaskAlarm(timerCode);
	}

	public static void startConnect() {
		setTimer(1);
	}


}
