/*
 * Android service hosting the push client. onCreate stores the application context, tracks
 * connectivity, reloads persisted outgoing packages and seeds the sequence counter from them,
 * queues a connect when online, rebuilds local timers, goes foreground and sets a repeating
 * broadcast alarm. onStartCommand dispatches on the "command" int extra: app registration or
 * update notice (0), queueing a client package (1), notification clicks (3), adding (4) or
 * cancelling (5) local timers, and silent-time settings (6). Outgoing packages live in the static
 * cachePackages list, changed under the CCPushService class lock and written back through
 * CacheManager after each change; removeCachePackage and sendNextCachePackage use the same list
 * and lock. onSocketDisConnect clears pending execute messages and resets the CCExecute flags.
 */
package com.cocos.push.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.valnetec.push.CCAnalyse;
import com.valnetec.push.analyse.CCLog;
import com.cocos.CCPush;
import com.cocos.push.service.broadcast.AppMsgManager;
import com.cocos.push.service.broadcast.AppUtils;
import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.LocalTimerManager;
import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.broadcast.NetworkMonitor;
import com.cocos.push.service.broadcast.SilentTimeManager;
import com.cocos.push.service.model.LocalTimerTask;
import com.cocos.push.service.submit.DeviceSubmitManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CCPushService extends Service {
	//saved context for service, used across the whole lifetime in memeory.
	public volatile static Context appContext = null;
	/**
	 * Changes in onStartCommand, removeCachePackage and sendNextCachePackage all hold the
	 * CCPushService class lock; onCreate assigns it without the lock.
	 */
	public volatile static ArrayList<PushPackage> cachePackages = null;
	//the sequence counter, use be marked the order of a package to be sent. used to prevent multiple thread add package to cache field
    private static volatile int seqCounter = 0;
	     
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	/**
	 * Registered in onCreate for connectivity changes and unregistered in onDestroy.
	 */
	private BroadcastReceiver mNetStateReceiver = new ConnectivityReceiver(this);
	
	@Override
	public void onCreate() {
		Logger.d("201409011329_9067");
		Logger.i("cocos push service onCreate!");
		CCPush.setDebugMode(false);
		//为了安全及避免内存泄露，保存service的context用作整个service进程生命周期，而不用activity的context
		//In order to security, this context can be used cross the lifecycle of whole process.
		appContext = getApplicationContext();
		
		CCLog.setEnable(false);
		// appContext must be set before the connect task below, since CCExecute builds requests
		// and reads caches through CCPushService.appContext.
		CCAnalyse.initContext(getApplicationContext(), "100000001", "");
		CCAnalyse.onEvent("cc_push_service_oncreate",true);
		 
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
		// getActiveNetworkInfo returns null when no network is active, and that null is passed on
		// to NetworkMonitor as is.
		networkInfo = connectivityManager.getActiveNetworkInfo();
		NetworkMonitor.getInstance().setNetState(networkInfo);
	    
	    //注册网络状态监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(mNetStateReceiver, filter);
	    
	    Logger.d("load cache package");
	    //load cache package from fragmented to ram
	    cachePackages = CacheManager.loadCachePackage(this);
	    //给PushPackage打上序号标记，用于防止多线程同时操作mCachePackage字段
	    if(cachePackages != null && cachePackages.size()>0){
	    	PushPackage pack = null;
	    	// Raises seqCounter to the highest seq among loaded packages so genSeq keeps counting
	    	// above it, e.g. seqs 3, 9, 5 set it to 9 and the next genSeq returns 10.
	    	for(int i=0;i<cachePackages.size();i++){
	    		pack = cachePackages.get(i);
	    		if(seqCounter < pack.getSeq()){
	    			seqCounter = pack.getSeq();
	    		}
	    	}
	    }
	    
	    //start connect manager
	    if(NetworkMonitor.getInstance().getNetState() != "none"){
	    	Logger.d("start connect");
			TaskExecutor.execute(new ExecuteTask(0));
	    }
	    
	    LocalTimerManager.getInstance(getApplicationContext()).rebuildLocalTimerTaskOnServiceCreate();
	    
	    startForegroundNotification();//to avoid being killed by the system
	    scheduleAutoCheck(this);
	    
	    super.onCreate();
	}
	
	/**
	 * The notification icon comes from the application info and stays 0 if that lookup throws;
	 * tapping it fires the AppUtils intent as a service PendingIntent.
	 */
	private void startForegroundNotification() {
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		String packageName = getPackageName();
		int icon = 0;
		try {
			ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			icon = ai.icon;
		} catch (Exception e) {
			Logger.e("set for ground failed");
		}
		Intent intent = AppUtils.createIntent(this.getApplicationContext());
		PendingIntent pendingIntent
                    = PendingIntent.getService(this,0,intent,0);
		Notification notification = new Notification.Builder(this).setSmallIcon(icon).setTicker("wf update service is running").setContentTitle("WF Update Service").setContentText("wf update service is running！").setContentIntent(pendingIntent).build();
		startForeground(1, notification);
		Logger.d("set forground");
	}
	
	private void scheduleAutoCheck(Context context) {
		  AlarmManager mgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		  Intent intent = new Intent("com.cocos.push.service.action.AUTOCHECK");
		  PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		  mgr.cancel(pi);
		  // Any earlier alarm with the same intent is cancelled first, then the AUTOCHECK
		  // broadcast repeats every 10000 ms starting at time 0, which is already past, so the
		  // first one fires at once; RTC_WAKEUP wakes the device for it.
		  mgr.setRepeating(AlarmManager.RTC_WAKEUP, 0, 10000L,pi);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("ccc", "CCPushService.onStartCommand ThreadName=" + Thread.currentThread().getName());
		
		// The system passes a null intent when it restarts a sticky service after killing it, so
		// there is nothing to dispatch.
		if(intent == null){
			Logger.d("push service onStartCommand. intent==null, FilesDir=" + appContext.getFilesDir());
			return START_STICKY;
		}

		// Every command resets Logger debug mode from the "debug" extra, which defaults to false.
		Logger.setDebugMode(intent.getBooleanExtra("debug", false));
		int command = intent.getIntExtra("command", -1);
		Logger.d("command==" + command);
		switch (command){
		case 0:
			{
				String pkgChannelApp = intent.getStringExtra("apppackage");
				int packageVersion = intent.getIntExtra("pushversion", 0);
				boolean oldVerSDK = false;
				if (pkgChannelApp != null && pkgChannelApp.length() != 0) {
					Logger.d("CCPushService.onStartCommand sdkVer in app=" + packageVersion + ", sdkVer in service=17005");
					// Only an app package with pushversion above 17005 gets the UPDATE broadcast,
					// e.g. 17010 does; 17005, a missing version (0) or no package takes the else
					// branch.
					if (packageVersion >= 0 && packageVersion > 17005) {
						oldVerSDK = true;
					}
				}
				if (oldVerSDK) {
					Intent updateIntent = new Intent();
					updateIntent.setAction("com.cocos.push.service.action.UPDATE");
					updateIntent.setPackage(pkgChannelApp);
					updateIntent.putExtra("is_push_version_new", true);
					sendBroadcast(updateIntent);
				} else {
					DeviceSubmitManager.getInstance(appContext).submitDeviceInfo();
					// Registration runs only when both flags are set; otherwise only device info
					// and cached app messages are handled.
					if (CCExecute.connected && CCExecute.ready) {
						PushMethod.doAppRegister(appContext);
					}
					AppMsgManager.getInstance(getApplicationContext()).broadcastCacheAppMsgs(pkgChannelApp);
				}
			}
			break;
		case 1:
			PushPackage pack = null;
			Bundle data = intent.getExtras();
			if(data != null){
				pack = (PushPackage) data.get("package");
			}
			// A package without data is dropped and never cached.
			if(pack == null || pack.getDataInfo()==null){
				Logger.e("CCPushService.onStartCommand() case COMMAND_CLIENT_MESSAGE. pack == null || pack.getDataInfo()==null");
				break;
			}
			
			//给PushPackage打上序号标记，用于防止多线程同时操作mCachePackage字段
			pack.setSeq(genSeq());
			
			synchronized (CCPushService.class) {
				if(cachePackages == null){
					cachePackages = new ArrayList<PushPackage>();
					cachePackages.add(pack);
				}else{
					int arrIndex = -1;
					PushPackage cachePackage = null;
					for(int i=0; i<cachePackages.size(); i++){
						cachePackage = cachePackages.get(i);
						if(cachePackage == null){
							continue;
						}
						
						//3个询问服务器的接口只存一个
						if(pack.getMsgId()==1003
								|| pack.getMsgId()==1004
								|| pack.getMsgId()==1005){
							if(pack.getMsgId()==cachePackage.getMsgId() && pack.getDataInfo().equals(cachePackage.getDataInfo())){
								arrIndex = i;
								break;
							}
						}
					}
					
					if(arrIndex != -1){
						cachePackages.remove(arrIndex);
						cachePackages.add(pack);
					}else{
						cachePackages.add(pack);
					}
				}
				
				//缓存本地备份
				CacheManager.saveCachePackage(this, cachePackages);
			}
			
			Log.d("ccc", "CCPushService.onStartCommand() case COMMAND_CLIENT_MESSAGE. mCachePackage.size()=" + cachePackages.size());
			// When not ready, the package waits in the cache until sendNextCachePackage dispatches
			// it.
			if(CCExecute.ready){
				TaskExecutor.execute(new ExecuteTask(7, 0, 0, pack));
			}
			break;
			
		case 3:
			boolean isLocalTimer = intent.getBooleanExtra("isLocalTimer", false);
			int notificationId = intent.getIntExtra("notificationId", 0);
			
			//remove notification
			NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// The notification is cancelled first, whatever the click then does.
			manager.cancel(notificationId);
			Logger.d("CCPushService.onStartCommand COMMAND_NOTIFICATION_ONCLICK. cancel notification " + notificationId);
			
			
			try{
				String	customParam = null;
				boolean confirm = true;
				String openUrl = null;
				// Local-timer clicks carry a customParam and no URL, so they always reach the
				// launch branch; server notifications read the URL and a confirm flag that
				// defaults to true.
				if(isLocalTimer){
					customParam = intent.getStringExtra("customParam");
				}else{
					openUrl = intent.getStringExtra("notifyOnClickOpenUrl");
					confirm = intent.getBooleanExtra("notifyOnClickConfirm", true);
				}
				String pkg = intent.getStringExtra("package");
				Logger.d("CCPushService pkg=" + pkg);
				
				if(!TextUtils.isEmpty(openUrl)){
					openUrl = openUrl.trim();
					if(openUrl.indexOf("http://") != 0 && openUrl.indexOf("https://") != 0){
						openUrl = "http://" + openUrl;
					}
					if(confirm){
						 try {
							 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
								builder.setMessage(getResources().getString(getResources().getIdentifier("cc_permit_open_url", "string", getPackageName())));
								builder.setPositiveButton(getResources().getString(getResources().getIdentifier("cc_permit", "string", getPackageName())), new OpenUrlListener(this, openUrl));
								builder.setNegativeButton(getResources().getString(getResources().getIdentifier("cc_refuse", "string", getPackageName())), new RefuseListener(this));
								AlertDialog dialog = builder.create();
								// A dialog shown from a service needs a system alert window type;
								// if building or showing it throws, the URL is opened directly
								// instead.
								dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dialog.show();
						
					     } catch (Exception e) {
						     Logger.e("service open dialog exception. " + e.toString());
						     
						     try {
					    		 Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
					    	     viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	     startActivity(viewIntent);
						     } catch (Exception e2) {
						    	 e2.printStackTrace();
							}
						     e.printStackTrace();
					     }
					}else{
						 try {
				    		 Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
				    	     viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	     startActivity(viewIntent);
					         } catch (Exception e) {
					        	 e.printStackTrace();
						 }
					}
				}else{
					// Without a URL the app's launcher activity, as found by AppUtils for pkg, is
					// started with customParam; any exception here is caught by the outer catch.
					Intent launchIntent = new Intent(Intent.ACTION_MAIN);
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.putExtra("customParam", customParam);
					launchIntent.setComponent(new ComponentName(pkg, AppUtils.getAppActivityByPkg(appContext, pkg)));
					startActivity(launchIntent);
					
					// The click event is sent to CCAnalyse only for server notifications, with
					// their appId and msgId.
					if(!isLocalTimer){
						String appId = intent.getStringExtra("appId");
						String msgId = intent.getStringExtra("msgId");
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("appId", appId);
						params.put("msgId", msgId);
						CCAnalyse.onEvent("cc_push_notification_onclick", params,true);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
			
		case 4:
			LocalTimerTask task = new LocalTimerTask();
			task.setGamePkg(intent.getStringExtra("package"));
			task.setTimeoutAvailable(intent.getBooleanExtra("timeoutAvailable", false));
			// A missing time extra defaults to 0.
			task.setTime(intent.getLongExtra("time", 0));
			task.setCustomParam(intent.getStringExtra("customParam"));
			task.setNotifyTitle(intent.getStringExtra("notifyTitle"));
			task.setNotifyText(intent.getStringExtra("notifyText"));
			Log.d("ccc", "CCPushService.onStartCommand notifyTitle=" + task.getNotifyTitle());
			LocalTimerManager.getInstance(getApplicationContext()).addNewLocalTimerTask(task);
			break;
			
		case 5:
			// A package extra is required; cancel type 1 cancels one task built from the extras,
			// type 2 cancels all for the package, and any other or missing type does nothing.
			int localTimerCancelType = 0;
			if(intent.hasExtra("localTimerCancelType")){
				localTimerCancelType = intent.getIntExtra("localTimerCancelType", 0);
			}
			if(intent.hasExtra("package")){
				String gamePkg = intent.getStringExtra("package");
				if(localTimerCancelType == 1){//1.指定时间
					LocalTimerTask cancelTask = new LocalTimerTask();
					cancelTask.setGamePkg(gamePkg);
					Log.d("ccc", "CCPushService.onStartCommand cancelOneLocalTimerTask notifyTitle=" + intent.getStringExtra("notifyTitle"));
					cancelTask.setTime(intent.getLongExtra("time", 0));
					cancelTask.setCustomParam(intent.getStringExtra("customParam"));
					cancelTask.setNotifyTitle(intent.getStringExtra("notifyTitle"));
					cancelTask.setNotifyText(intent.getStringExtra("notifyText"));
					LocalTimerManager.getInstance(getApplicationContext()).cancelOneLocalTimerTask(cancelTask);
				}else if(localTimerCancelType == 2){//2.所有
					Log.d("ccc", "CCPushService.onStartCommand cancelAllLocalTimerTask");
					LocalTimerManager.getInstance(getApplicationContext()).cancelAllLocalTimerTask(gamePkg);
				}
			}
			break;
			
		case 6:
			int silentTimeOperateType = intent.getIntExtra("silentTimeOperateType", -1);
			String gamePkg = intent.getStringExtra("package");
			Log.d("ccc", "CCPushService.onStartCommand operateType=" + silentTimeOperateType + ", pkg=" + gamePkg);
			
			if(silentTimeOperateType == 1){//保存
				int[] silentTime = intent.getIntArrayExtra("silentTime");
				Log.d("ccc", "CCPushService.onStartCommand silentTime=" + silentTime);
				// The four array entries are passed in order, index 0 to 3; type 2 deletes the
				// package's setting and other types are ignored.
				SilentTimeManager.getInstance(getApplicationContext()).saveOneSilentTime(gamePkg, silentTime[0], silentTime[1], silentTime[2], silentTime[3]);
			}else if(silentTimeOperateType == 2){//del
				SilentTimeManager.getInstance(getApplicationContext()).delOneSilentTime(gamePkg);
			}
			break;
		}
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Static and synchronized so concurrent callers each get a distinct, increasing number from
	 * the counter seeded in onCreate.
	 */
	public synchronized static int genSeq(){
		seqCounter++;
		return seqCounter;
	}
	 
    /**
     * socket disconnect
     */
    public static void onSocketDisConnect(){
    	Logger.d("CCPushService :push service.onSocketDisConnect.");
    	
    	Handler executeHandler = ExecutorManager.getExecuteHandler();
		// Pending execute messages 0 to 7 are dropped so queued connect, receive and send work is
		// not run after the disconnect; timer messages 100 to 104 fall outside this range and stay
		// queued.
		for (int i = 0; i <= 7; i++) {
			Log.d("ccc", "push service handler.removeMessages. what=" + i);
			executeHandler.removeMessages(i);
		}
		
    	//reset	
		CCExecute.initSent = false;
    	CCExecute.ready = false;
    	CCExecute.connected = false;
    }
    
    /**
     * 经service线程安全调用，直接删除，不必再次根据mCachePackage的内存地址判断。
     * @param seq --pack.getSeq()
     */
    public synchronized static void removeCachePackage(int seq){
    	Logger.d("PushService.removeCachePackage() seq=" + seq);
    	// Only the first entry with a matching seq is removed and the list saved; with no match
    	// nothing changes and nothing is saved.
    	if(cachePackages != null && cachePackages.size()>0){
    		PushPackage pack = null;
    		for(int i=0;i<cachePackages.size();i++){
    			pack = cachePackages.get(i);
    			Logger.d("PushService.removeCachePackage() pack.getSeq()=" + pack.getSeq());
    			if(pack.getSeq() == seq){
    				cachePackages.remove(i);
    				//缓存本地备份
    				CacheManager.saveCachePackage(appContext, cachePackages);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * 发送缓存信息外部接口。
     * 发送最后一条缓存的包
     */
    public synchronized static void sendNextCachePackage(){
    	if(cachePackages != null && cachePackages.size()>0){
    		if(CCExecute.ready){
    			Logger.d("PushService.sendNextCachePackage cache size=" + cachePackages.size());
    			// The last, most recently added package is sent but left in the list; it leaves
    			// only through removeCachePackage with its seq.
    			PushPackage pack = cachePackages.get(cachePackages.size()-1);
    			TaskExecutor.execute(new ExecuteTask(7, 0, 0, pack));
    		}
    	}
    }

	@Override
	public void onDestroy() {
		Logger.i("cocos push service onDestroy");
		PushMethod.closeConnet();
		try {
			// Unregistering throws if the receiver is not registered, so the exception is caught
			// and the shutdown continues.
			unregisterReceiver(mNetStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ExecutorManager.stop();
		
		//kill push service process
		android.os.Process.killProcess(android.os.Process.myPid());
		
		super.onDestroy();
	}
}
