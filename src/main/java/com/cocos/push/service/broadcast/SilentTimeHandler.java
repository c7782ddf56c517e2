/*
 * Reports the outcome of silent-time operations to this app itself on the main thread. message.obj
 * must be a Boolean success flag, and what 1 or 2 is passed on as the operate type of a RECEIVE
 * broadcast with msg_id 1008.
 */
package com.cocos.push.service.broadcast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SilentTimeHandler extends Handler {
    final SilentTimeManager manager;

    SilentTimeHandler(SilentTimeManager stm) {
        super(Looper.getMainLooper());
        manager = stm;
    }

    public void handleMessage(Message message) {
        boolean success = (boolean) message.obj;
        int errorCode = 0;
        // A false flag turns into error code 20000, while success keeps 0. Other what values send
        // nothing.
        if (!success){
            errorCode = 20000;
        }
        switch (message.what) {
            case 1:
                BroadcastSender.sendBroadcastAfterSilentTime(manager.context,
                        "com.cocos.push.service.action.RECEIVE", 1,
                        errorCode,
                        1008,
                        "", AppUtils.getAppPackageName(manager.context),
                        1);
                break;
            case 2:
                BroadcastSender.sendBroadcastAfterSilentTime(manager.context,
                        "com.cocos.push.service.action.RECEIVE", 1,
                        errorCode,
                        1008,
                        "", AppUtils.getAppPackageName(manager.context),
                        2);
                break;
        }
    }
}
