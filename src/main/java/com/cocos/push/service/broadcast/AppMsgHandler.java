/*
 * Delivers cached app messages to their target apps on the thread that created this handler. A
 * message with what 1 carries a list of AppMsg, and each entry becomes a NotifyMessage. That
 * message is packed as a 1006 response, broadcast to the entry's own package and reported as an
 * analytics event.
 */
package com.cocos.push.service.broadcast;

import android.os.Handler;
import android.os.Message;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.model.AppMsg;
import com.cocos.push.service.model.NotifyMessage;
import com.valnetec.push.CCAnalyse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AppMsgHandler extends Handler {
    final AppMsgManager manager;

    AppMsgHandler(AppMsgManager appMsgManager) {
        manager = appMsgManager;
    }

    /**
     * Only what 1 is handled. A null or empty list does nothing, and any other what value is
     * ignored.
     */
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                ArrayList<AppMsg> appLists = (ArrayList) message.obj;
                if ((appLists != null) && (appLists.size() > 0)) {
                    Iterator<AppMsg> iterator = appLists.iterator();
                    while (iterator.hasNext()) {
                        AppMsg appMsg = iterator.next();
                        NotifyMessage notify = new NotifyMessage();
                        notify.setAppId(appMsg.getAppId());
                        notify.setPkg(appMsg.getPkg());
                        notify.setMsgId(appMsg.getMsgId());
                        notify.setAppmsg(appMsg.getAppMsg());
                        // The same code 1006 is used for the packed body and for the msg_id extra
                        // of the broadcast, sent with send flag 2 and error code 0.
                        String response = PackageBuilder.generateResponse(1006, notify);
                        BroadcastSender.sendBroadcast(CCPushService.appContext,
                                "com.cocos.push.service.action.MESSAGE", 2, 0,
                                1006, response, appMsg.getPkg());
                        Map<String, Object> params = new HashMap<>();
                        params.put("appId", appMsg.getAppId());
                        params.put("msgId", appMsg.getMsgId());
                        CCAnalyse.onEvent("cc_push_message_broadcast", params, true);
                    }
                }
                break;
        }
    }
}
