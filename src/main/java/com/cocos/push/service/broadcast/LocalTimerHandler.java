/*
 * Schedules local timer tasks and acts when they fall due. What 1 (with arg1 equal to 1) schedules
 * a single task, and what 2 schedules a batch restored from cache. Both compute a delay from the
 * task's time, post a what 11 message carrying the task on manager.handler and record the task in
 * the static LocalTimerManager.cachedTasks list. When what 11 arrives, the task is passed to
 * cancelOneLocalTimerTask. It is then shown as a notification if its app is installed and in the
 * background, or reported back by broadcast if the app is in the foreground.
 */
package com.cocos.push.service.broadcast;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.model.LocalTimerTask;

import java.util.ArrayList;
import java.util.Date;

class LocalTimerHandler extends Handler {
    final LocalTimerManager manager;

    LocalTimerHandler(LocalTimerManager ltm) {
        manager = ltm;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // schedule one local timer
                int newTimer = message.arg1;
                // Any other arg1 value leaves the message unhandled.
                if (newTimer == 1) {
                    LocalTimerTask lt = (LocalTimerTask) message.obj;
                    // Delay in milliseconds until the task is due; for example, a task due 10 s
                    // from now gives 10000. An overdue task whose timeout is available gets 30000
                    // instead, so it still fires. An overdue task without that flag is cancelled.
                    long t = lt.getTime() - (new Date()).getTime();
                    if(lt.isTimeoutAvailable() && t <= 0){
                        t = 1000 * 30;
                    }

                    if(t > 0){
                        Message m = manager.handler.obtainMessage(11);
                        m.obj = lt;
                        // Removing any pending what 11 message for this same task object first
                        // leaves one scheduled firing per task when it is scheduled again.
                        manager.handler.removeMessages(11, lt);
                        manager.handler.sendMessageDelayed(m, t);
                        // cachedTasks is created lazily here and is shared statically with
                        // LocalTimerManager.
                        if (LocalTimerManager.cachedTasks == null){
                            LocalTimerManager.cachedTasks = new ArrayList<LocalTimerTask>();
                        }
                        LocalTimerManager.cachedTasks.add(lt);
                    }else{
                        manager.cancelOneLocalTimerTask(lt);
                    }
                }
                break;
            case 2:
                ArrayList<LocalTimerTask> lts = (ArrayList<LocalTimerTask>) message.obj;
                if ((lts != null) && (lts.size() > 0)) {
                    // One time snapshot is used for the whole batch, so every task's delay is
                    // measured from the same instant.
                    long nowTime = (new Date()).getTime();
                    Logger.d("CCLocalTimerManager handleMessage() have cache localtimer. " + lts.size());
                    if (LocalTimerManager.cachedTasks == null){
                        LocalTimerManager.cachedTasks = new ArrayList<LocalTimerTask>();
                    }
                    for (int i = 0; i < lts.size(); i++) {
                        LocalTimerTask lt = lts.get(i);
                        long t = lt.getTime() - nowTime;
                        if(lt.isTimeoutAvailable() && t <= 0){
                            t = 1000 * 30;
                        }
                        if (t > 0) {
                            Message m = manager.handler.obtainMessage(11);
                            m.obj = lt;
                            manager.handler.removeMessages(11, lt);
                            manager.handler.sendMessageDelayed(m, t);
                            LocalTimerManager.cachedTasks.add(lt);
                            Logger.d("CCLocalTimerManager handleMessage() execute cache localtimer. " + lt.getNotifyTitle());
                        } else {
                            Logger.d("CCLocalTimerManager handleMessage() del cache localtimer. " + lt.getNotifyTitle());
                            manager.cancelOneLocalTimerTask(lt);
                        }
                    }
                    // The incoming list is emptied after processing; the tasks remain in
                    // cachedTasks and in the queued messages.
                    lts.clear();
                }
                break;
            case 11:
                LocalTimerTask ltt = (LocalTimerTask)message.obj;
                Logger.e("CCLocalTimerManager handleMessage() localTimer come. ");
                if (ltt != null) {
                    Logger.d("CCLocalTimerManager handleMessage() localTimer come. " + ltt.getNotifyTitle() + ", " + ltt.getGamePkg());
                    // The task is passed to cancelOneLocalTimerTask before any check, so this
                    // happens even when nothing is shown below.
                    manager.cancelOneLocalTimerTask(ltt);
                    if (!TextUtils.isEmpty(ltt.getGamePkg())) {
                        /* has game installed */
                        if(!AppUtils.isPackageInstalled(CCPushService.appContext, ltt.getGamePkg()))
                        {
                            Logger.d("CCLocalTimerManager handleMessage() Target app is foreground. title=" + ltt.getNotifyTitle());
                            return;
                        }
                        /* This game is background */
                        if(!AppUtils.isPackageInForeground(CCPushService.appContext, ltt.getGamePkg()))
                        {
                            // An empty notification title falls back to the app's name, looked up
                            // from its package.
                            String title = TextUtils.isEmpty(ltt.getNotifyTitle())?
                                    AppUtils.getNameByPackage(CCPushService.appContext, ltt.getGamePkg())
                                    :ltt.getNotifyTitle();

                            BroadcastSender.sendLocalTimerNotifyBroadcast(manager.context,
                                    "com.cocos.push.service.action.notification.SHOW",
                                    title,
                                    ltt.getNotifyText(),
                                    ltt.getCustomParam(),
                                    ltt.getGamePkg());
                        }
                        else
                            BroadcastSender.sendLocalTimerNotifyBroadcastCallback(manager.context, "com.cocos.push.service.action.RECEIVE", 2, 0, ltt.getCustomParam(), ltt.getGamePkg());
                    } else
                        Logger.e("CCLocalTimerManager handleMessage() WHAT_LOCAL_TIMER getGamePkg is null");
                }
                break;
        }
    }
}
