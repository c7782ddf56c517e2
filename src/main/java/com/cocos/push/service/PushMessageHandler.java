/*
 * Dispatches each incoming server package by its command id, parsing the body with PackageBuilder
 * and updating the shared CCExecute flags, the CacheManager caches and the PushMethod timers. The
 * init reply either arms a retry timer or marks init as sent, caches the heartbeat strategy and
 * starts app registration. Register replies then walk the pending registration tasks one at a time
 * until none remain, which sets ready and starts sending queued packages. Replies to queued tags,
 * account and app-state requests remove the cached package by seq and send the next one. Push
 * messages are acknowledged, deduplicated by message id and routed through handlePushResponse.
 */
package com.cocos.push.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.push.CCAnalyse;
import com.cocos.push.service.model.AccountResponse;
import com.cocos.push.service.model.AppMsg;
import com.cocos.push.service.model.AppRegisterTask;
import com.cocos.push.service.model.AppStateResponse;
import com.cocos.push.service.model.HeartBeatResponse;
import com.cocos.push.service.model.HeartBeatStrategy;
import com.cocos.push.service.model.InitResponse;
import com.cocos.push.service.model.NotifyMessage;
import com.cocos.push.service.model.TagsResponse;
import com.cocos.push.service.broadcast.CacheManager;
import com.cocos.push.service.broadcast.AppUtils;
import com.cocos.push.service.broadcast.BroadcastSender;
import com.cocos.push.service.broadcast.HeartBeatConverter;
import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.broadcast.NotifyIconManager;
import com.cocos.push.service.broadcast.PackageBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Handles the packages that the push server sends.
 */
public class PushMessageHandler {

    /**
     * A null package is only logged, and an unknown command id falls through the default case
     * without effect.
     */
    public static void handle(PushPackage pushPackage) {
        Log.d("ccc", "CCPackageHandler.handle ThreadName=" + Thread.currentThread().getName());
        if (pushPackage == null) {
            Logger.e("CCPackageHandler.handle() pack==null");
        } else {
            Log.d("ccc", "CCPackageHandler handle() message.what=ReceiveMessage. mMsgId(命令ID)=" + pushPackage.getMsgId());
            switch (pushPackage.getMsgId()) {
                case 1001:
                    //收到初始化应答，保存信息
                    Logger.d("message init");
                    // A missing body or any nonzero retCode counts as failure: timer code 4 is
                    // armed and no state changes.
                    InitResponse initResponse = (InitResponse) PackageBuilder.parseBody(1001, pushPackage.getDataInfo());
                    if (initResponse == null || initResponse.getRetCode() != 0) {
                        Logger.i("Cocos Push SDK init failed!");
                        Log.d("ccc", "CCPackageHandler handle() message.what=ReceiveMessage. MsgInit 初始化失败");
                        PushMethod.setTimer(4);
                    } else {
                        // initSent must be set before doAppRegister below, because doAppRegister
                        // sends only when connected and initSent are both true, and otherwise just
                        // arms timer 3. The server list and retry round are reset because the
                        // connection is now established.
                        CCExecute.initSent = true;
                        if (CCExecute.serverList != null) {
                            CCExecute.serverList.clear();
                        }
                        CCExecute.retryRound = 0;
                        Log.d("ccc", "CCPackageHandler handle() message.what=ReceiveMessage. MsgInit 初始化成功");
                        // The strategy comes from the init reply and is cached before registration
                        // starts.
                        HeartBeatStrategy heartBeatStrategy = HeartBeatConverter.getInstance(CCPushService.appContext).bodyInitResponseToHeartBeat(initResponse);
                        CacheManager.saveHeartBeatStrategy(CCPushService.appContext, heartBeatStrategy);
                        PushMethod.doAppRegister(CCPushService.appContext);
                        PushMethod.setTimer(2);
                    }
                    break;
                case 1002:
                    Logger.d("message heart beat");
                    // If the heartbeat reply fails to parse, the previously cached strategy stays
                    // in place.
                    HeartBeatResponse heartBeatResponse = (HeartBeatResponse) PackageBuilder.parseBody(1002, pushPackage.getDataInfo());
                    if (heartBeatResponse != null) {
                        HeartBeatStrategy heartBeatStrategy = HeartBeatConverter.getInstance(CCPushService.appContext).bodyInitResponseToHeartBeat(heartBeatResponse);
                        CacheManager.saveHeartBeatStrategy(CCPushService.appContext, heartBeatStrategy);
                    }
                    break;
                case 1003:
                    Logger.d("message set app state");
                    // A register reply is handled inside the service; any other action is
                    // forwarded to its package. If the body fails to parse, nothing is forwarded
                    // and the cache queue is not advanced.
                    AppStateResponse appStateResponse = (AppStateResponse) PackageBuilder.parseBody(1003, pushPackage.getDataInfo());
                    if (appStateResponse != null) {
                        if ("register".equals(appStateResponse.getAction())) {
                            if (appStateResponse.getRetCode() == 0) {
                                //app register 成功，保存appid
                                AppRegisterTask appRegisterTaskObj = CacheManager.readOneAppRegisterTaskById(CCPushService.appContext, appStateResponse.getAppId());
                                CacheManager.saveOneSuccessAppRegisterInCache(CCPushService.appContext, appRegisterTaskObj);
                                CacheManager.removeOneAppRegisterTask(CCPushService.appContext, appStateResponse.getAppId());
                                // With three apps pending, each success removes one and sends the
                                // next. The third success finds none left and marks the service
                                // ready.
                                AppRegisterTask appRegisterTask = CacheManager.readOneAppRegisterTask(CCPushService.appContext);
                                //继续检查一遍，如果有没注册成功的app
                                if (appRegisterTask != null) {
                                    PushMethod.doAppRegister(CCPushService.appContext);
                                } else {
                                    Logger.i("Cocos Push SDK init Success!");
                                    CCExecute.ready = true;
                                    // Only once every registration has succeeded do queued cached
                                    // packages start being sent.
                                    CCPushService.sendNextCachePackage();
                                }
                            } else {
                                //重发 发送appID注册
                                AppRegisterTask appRegisterTask = CacheManager.readOneAppRegisterTask(CCPushService.appContext);
                                if (appRegisterTask != null) {
                                    PushMethod.doAppRegister(CCPushService.appContext);
                                }
                            }
                        } else {
                            BroadcastSender.sendBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE", 2, 0, pushPackage.getMsgId(), pushPackage.getDataInfo(), appStateResponse.getPkg());
                            CCPushService.removeCachePackage(pushPackage.getSeq());
                            CCPushService.sendNextCachePackage();
                        }
                    }
                    break;
                case 1004:
                    Logger.d("message set tags");
                    TagsResponse tagsResponse = (TagsResponse) PackageBuilder.parseBody(1004, pushPackage.getDataInfo());
                    // Tags and account replies follow the same steps: forward to the owning
                    // package, drop the cached request by seq, send the next. A reply that fails to
                    // parse names no package and is not forwarded.
                    if (tagsResponse != null) {
                        BroadcastSender.sendBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE", 2, 0, pushPackage.getMsgId(), pushPackage.getDataInfo(), tagsResponse.getPkg());
                    }
                    // This runs whether or not the body parsed, so an unparseable reply still
                    // frees its cached request and lets the next one go out.
                    CCPushService.removeCachePackage(pushPackage.getSeq());
                    CCPushService.sendNextCachePackage();
                    break;
                case 1005:
                    Logger.d("message set account");
                    //接收服务器推送账号应答
                    AccountResponse accountResponse = (AccountResponse) PackageBuilder.parseBody(1005, pushPackage.getDataInfo());
                    if (accountResponse != null) {
                        BroadcastSender.sendBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE", 2, 0, pushPackage.getMsgId(), pushPackage.getDataInfo(), accountResponse.getPkg());
                    }
                    CCPushService.removeCachePackage(pushPackage.getSeq());
                    CCPushService.sendNextCachePackage();
                    break;
                case 1006:
                    Logger.d("message push");
                    Log.d("ccc", "CCPackageHandler handle() CCMessage.MsgPush");
                    NotifyMessage ret = (NotifyMessage) PackageBuilder.parseBody(1006, pushPackage.getDataInfo());
                    if (ret != null) {
                        Log.d("ccc", "CCPackageHandler receive push msg. title=" + ret.getTitle() + ", msg=" + ret.getMsg() + ", appMsg=" + ret.getAppmsg());
                        Log.d("ccc", "receive push msg. title=" + ret.getTitle() + ", msg=" + ret.getMsg() + ", appMsg=" + ret.getAppmsg());
                        //服务端推送
                        PushMethod.feedbackPush(CCPushService.appContext, ret, pushPackage.getSeq());


                        Map<String, Object> param = new HashMap<>();
                        param.put("appId", ret.getAppId());
                        param.put("msgId", ret.getMsgId());
                        // This receive event is recorded for every parsed push, including repeats
                        // and silent ones.
                        CCAnalyse.onEvent("cc_push_receive_push", param, true);

                        // The set of seen message ids lives in a static CacheManager field and is
                        // created on first use. Each new id is added, so a second push with the
                        // same msgId only records the repeat event and is dropped.
                        if (CacheManager.cacheKeys == null) {
                            CacheManager.cacheKeys = new HashSet<>();
                        }
                        if (CacheManager.cacheKeys.contains(ret.getMsgId())) {
                            CCAnalyse.onEvent("cc_push_repeated_msgid", param, true);
                            Logger.d("CCPackageHandler receive repeated push msg.");
                        } else {
                            CacheManager.cacheKeys.add(ret.getMsgId());
                            // A silent message is still marked as seen, but it is only counted and
                            // logged, never delivered.
                            if (ret.isSilent()) {
                                CCAnalyse.onEvent("cc_push_receive_debug_push", param, true);
                                Logger.d("CCPackageHandler receive debug push msg.");
                            } else {
                                // A message with a target package goes through handlePushResponse.
                                // Without one, the raw data is broadcast on MESSAGE_V2 with no
                                // package.
                                if (!TextUtils.isEmpty(ret.getPkg())) {
                                    // isNewPush is true here, so the analytics events inside
                                    // handlePushResponse are recorded.
                                    handlePushResponse(CCPushService.appContext, ret, pushPackage.getMsgId(), pushPackage.getDataInfo(), true);
                                } else {
                                    BroadcastSender.sendBroadcast(CCPushService.appContext, "com.cocos.push.service.action.MESSAGE_V2", 2, 0, pushPackage.getMsgId(), pushPackage.getDataInfo(), null);
                                }
                            }
                        }
                    } else {
                        Log.d("ccc", "CCPackageHandler receive push msg. ret=null");
                        Logger.e("receive push msg. ret=null");
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Checks run in a fixed order. If the target package is not installed, the message is dropped.
     * Otherwise, a non-empty appmsg is broadcast when the target is running and saved to the
     * database when it is not. Otherwise, a non-empty msg becomes a notification unless the target
     * is in the foreground. A message with neither appmsg nor msg does nothing. isNewPush gates
     * only the analytics events, never the delivery.
     */
    public static void handlePushResponse(Context context, NotifyMessage notifyMessage, int msgId, String dataInfo, boolean isNewPush) {
        Map<String, Object> param = new HashMap<>();
        param.put("appId", notifyMessage.getAppId());
        param.put("msgId", notifyMessage.getMsgId());
        Log.d("ccc", "CCPackageHandler handle() if (!TextUtils.isEmpty(ccbodyPushResponse.getPkg())) {, " + notifyMessage.getPkg());
        if (!AppUtils.isPackageInstalled(context, notifyMessage.getPkg())) {
            Logger.d("receive push. Target app is not found.");
            if (isNewPush) {
                CCAnalyse.onEvent("cc_push_pkg_not_exist", param, true);
            }
        } else if (!TextUtils.isEmpty(notifyMessage.getAppmsg())) {
            //广播appMsg给目标app
            Log.d("ccc", "receive msg push. appMsg=" + notifyMessage.getAppmsg());
            if (AppUtils.isPackageRunning(context, notifyMessage.getPkg())) {
                Log.d("ccc", "receive msg push. isPackageRunning true. " + notifyMessage.getPkg());
                BroadcastSender.sendBroadcast(context, "com.cocos.push.service.action.MESSAGE", 2, 0, msgId, dataInfo, notifyMessage.getPkg());
                if (isNewPush) {
                    CCAnalyse.onEvent("cc_push_message_broadcast", param, true);
                }
            } else {
                Log.d("ccc", "receive msg push. isPackageRunning false. " + notifyMessage.getPkg());
                // The stored record keeps app id, package, message id and appmsg text; title and
                // msg are not copied.
                AppMsg appMsg = new AppMsg();
                appMsg.setAppId(notifyMessage.getAppId());
                appMsg.setPkg(notifyMessage.getPkg());
                appMsg.setMsgId(notifyMessage.getMsgId());
                appMsg.setAppMsg(notifyMessage.getAppmsg());
                CacheManager.saveOneAppMsgToDB(context, appMsg);
            }
        } else if (!TextUtils.isEmpty(notifyMessage.getMsg())) {
            Log.d("ccc", "receive notification push. msg=" + notifyMessage.getMsg());
            //如果不在前台才显示
            if (AppUtils.isPackageInForeground(context, notifyMessage.getPkg())) {
                // Only this branch adds a reason, so only the not-shown event carries it.
                param.put("reason", "foreground");
                Logger.d("receive notification push msg. Target app is Running. msg=" + notifyMessage.getMsg());
                if (isNewPush) {
                    CCAnalyse.onEvent("cc_push_not_show_notification", param, true);
                }
            } else {
                Log.d("ccc", "CCPackageHandler handle() show notification");
                if (isNewPush) {
                    CCAnalyse.onEvent("cc_push_show_notification", param, true);
                }
                if (TextUtils.isEmpty(notifyMessage.getTitle())) {
                    // The title is filled in before the icon download starts. NotifyIconCallback
                    // holds this same message object, so the later broadcast sees the app name as
                    // the title.
                    notifyMessage.setTitle(AppUtils.getNameByPackage(context, notifyMessage.getPkg()));
                }
                //如果有iconurl，先去下icon
                if (!TextUtils.isEmpty(notifyMessage.getIconUrl())) {
                    // With an icon URL, showing the notification is deferred to
                    // NotifyIconCallback. A failed download means no notification is shown.
                    NotifyIconManager.getInstance(context).getIconAndSaveToCache(notifyMessage.getIconUrl(), new NotifyIconCallback(context, notifyMessage));
                } else {
                    BroadcastSender.sendNotifyBroadcast(context, "com.cocos.push.service.action.notification.SHOW", notifyMessage);
                }

            }
        }
    }
}
