/*
 * Dispatches execute-queue messages by their what code to connecting, init sending, receiving and
 * timer work, and keeps the shared connection state in static volatile fields that CCPushService
 * also reads and resets. onInitConnect picks one server per call: a manually cached test server if
 * one exists, otherwise the head of serverList. On first use that list is filled from the cache,
 * then from a network fetch, then from a single fixed default. Each call removes the address it
 * uses, so repeated calls walk the list, and emptying it bumps retryRound, which changes how the
 * next refill is done.
 */
package com.cocos.push.service;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.push.service.broadcast.AppUtils;
import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.broadcast.NetworkMonitor;
import com.cocos.push.service.broadcast.PackageBuilder;
import com.cocos.push.service.model.ServerAddress;
import com.cocos.push.service.submit.ServerListFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 代码执行者：处理执行队列分发的消息，不包含线程代码
 */
public class CCExecute {

	/**
	 * Set true only when message 2 arrives; CCPushService.onSocketDisConnect sets it back to
	 * false.
	 */
	public volatile static boolean connected = false;
	/**
	 * Neither ready nor initSent is set in this class; CCPushService reads ready to decide whether
	 * to queue a send at once, and both are cleared on disconnect.
	 */
	public volatile static boolean ready = false;
	public volatile static boolean initSent = false;
	/**
	 * Addresses still to try, consumed from the front by onInitConnect.
	 */
	public volatile static List<ServerAddress> serverList = null;
	/**
	 * Counts how many times serverList has been emptied; 0 means the first pass, 1 allows one more
	 * network fetch, higher rounds use only cache or default.
	 */
	public volatile static int retryRound = 0;
	
	/**
	 * Builds a 1001 package around the init request body and sends it; if sending fails,
	 * PushMethod timer 4 is armed. When the net state is "none" nothing is sent and no timer is
	 * set.
	 */
	private static void sendInitRequest(){
		if(NetworkMonitor.getInstance().getNetState() != "none"){
			boolean succ = ConnectionManager.sendMessage(new PushPackage(1001, PackageBuilder.generatePackageBody(1001, PackageBuilder.createInitRequest(CCPushService.appContext))));
			if(!succ){
				Logger.d("init failed");
				PushMethod.setTimer(4);
			}
		}
	}
	
	private static void onInitConnect(){
		Log.d("ccc", "CCExecute.onInitConnect() ===========================roundOfRerty=" + retryRound);
		
		if(NetworkMonitor.getInstance().getNetState() != "none"){

			//先检测缓存中有无手动设置的服务器地址，有则连接
			String testServer = CacheManager.readTestServerToCache(CCPushService.appContext);
			// The test server is split at its first colon, e.g. "host:9000" gives ip "host" and
			// port 9000; a port part that is not a number makes parseInt throw.
			if(!TextUtils.isEmpty(testServer) && testServer.contains(":")){
				int index = testServer.indexOf(":");
				String ip = testServer.substring(0, index);
				int port = Integer.parseInt(testServer.substring(index+1));
				ConnectionManager.connect(ip, port);
			}else{
				//新连接第一轮，若有缓存直接用缓存，否则从网络拉取，仍无则用默认写死list
				if(retryRound == 0){
					if(serverList == null || serverList.size() == 0){
						serverList = CacheManager.readServerList(CCPushService.appContext);
						if(serverList != null && serverList.size() > 0){
							Log.d("ccc", "CCExecute.onInitConnect() use cache add");
						}else{
							// Only what the cache holds after this fetch is used, since serverList
							// is read back from CacheManager right after.
							ServerListFetcher.getInstance(CCPushService.appContext).getServerFromNet();
							serverList = CacheManager.readServerList(CCPushService.appContext);
							if(serverList == null || serverList.size() == 0){
								serverList = new ArrayList<ServerAddress>();
								serverList.add(new ServerAddress("203.0.113.10", 8091));
								Log.d("ccc", "CCExecute.onInitConnect() use defualt add");
							}
						}
					}
				}else{
					// In later rounds a network fetch happens only in round 1; from round 2 on the
					// list comes from the cache or the default.
					if(serverList == null || serverList.size() == 0){
						if(retryRound == 1){
							//是否拉取过服务器列表
							ServerListFetcher.getInstance(CCPushService.appContext).getServerFromNet();
						}
						
						serverList = CacheManager.readServerList(CCPushService.appContext);
						if(serverList != null && serverList.size() > 0){
							Log.d("ccc", "CCExecute.onInitConnect() use cache add");
						}else{
							//默认写死list
							serverList = new ArrayList<ServerAddress>();
							serverList.add(new ServerAddress("203.0.113.10", 8091));
							Log.d("ccc", "CCExecute.onInitConnect() use defualt add");
						}
					}
				}
				
				//connect
				if(serverList != null && serverList.size() > 0){
					// Trace with two addresses in round 0: the first call connects to A and leaves
					// one entry, the second connects to B, empties the list and raises retryRound
					// to 1, and the third call refills with a network fetch.
					ServerAddress address = serverList.get(0);
					serverList.remove(0);
					if(serverList.size() == 0){
						retryRound++;
					}
					ConnectionManager.connect(address.getHost(), address.getPort());
				}
			}
		}
	}
	
	/**
     * handle executor messages
     */
	public static void handle(Message msg) {
		Logger.d("CCExecute.handle() message.what=" + msg.what);
		
		// Codes 0, 2, 3, 4, 5, 7, 8 and 100 to 104 are handled; any other code is ignored.
		switch (msg.what) {
		case 0:
			Logger.d("execute on init");
			onInitConnect();
			break;
		case 2:
			Logger.d("execute connect succ");
			// The flag is set before the old service is stopped and PushMethod.sendInit runs.
			connected = true;
			AppUtils.stopOldPushService(CCPushService.appContext);
			PushMethod.sendInit();
			break;
		case 3:
			Logger.d("execute connect failed");
			// The connection is dropped without its own retry, then PushMethod timer 1 is armed.
			ConnectionManager.disConnectNoRetry();
			PushMethod.setTimer(1);
			break;
		case 4:
			Logger.d("execute receive message");
			//data receive from server
            PushPackage recievePushPackage = (PushPackage) msg.obj;
            // Messages 4 and 5 both go to PushMessageHandler; msg.obj must be a PushPackage or the
            // cast throws ClassCastException.
            PushMessageHandler.handle(recievePushPackage);
			break;
			
		case 5:
			Logger.d("execute heartbeat");
            //心跳相应
            PushPackage heartPushPackage = (PushPackage) msg.obj;
            PushMessageHandler.handle(heartPushPackage);
			break;

		case 7:
			Logger.d("execute client message");
			PushPackage clientPushPackage = (PushPackage) msg.obj; 
			// The result of sendMessage is ignored here, unlike in sendInitRequest.
			ConnectionManager.sendMessage(clientPushPackage);
			break;
			
		case 8:
			Logger.d("execute send init msg");
			sendInitRequest();
			break;

		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
			// Codes 100 to 104 map to timer task indexes 0 to 4, e.g. 102 runs task 2.
			TaskAlarmManager.getInstance(CCPushService.appContext).doTimerTask(msg.what - 100);
			break;
			
		default:
			break;
		}
	}
}
