/*
 * Worker job that loads the cached messages of one package from the database and deletes those
 * rows. It then posts the list as a what 1 message to manager.handler for broadcasting.
 */
package com.cocos.push.service.broadcast;

import android.os.Message;

import com.cocos.push.service.model.AppMsg;

import java.util.ArrayList;

class ReadAppMsgTask implements Runnable {
    final AppMsgManager manager;
    final String pkg;

    ReadAppMsgTask(AppMsgManager appMsgManager, String pkg) {
        manager = appMsgManager;
        this.pkg = pkg;
    }

    public void run() {
        ArrayList<AppMsg> appMsgs = CacheManager.readAppMsgsFromDB(manager.context, pkg);
        CacheManager.delAppMsgFromDB(manager.context, appMsgs);
        Message m = manager.handler.obtainMessage(1);
        m.obj = appMsgs;
        manager.handler.sendMessage(m);
    }
}
