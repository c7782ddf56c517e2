package com.cocos.push.service.broadcast;

import android.content.Context;
import android.text.TextUtils;

/**
 * App messages kept for apps that were not running: ReadAppMsgTask reads and deletes a package's
 * rows on a worker thread, AppMsgHandler broadcasts them.
 */
public class AppMsgManager {
    private static AppMsgManager instance = null;
    final Context context;
    final AppMsgHandler handler;

    private AppMsgManager(Context context) {
        this.context = context;
        this.handler = new AppMsgHandler(this);
    }

    public static synchronized AppMsgManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppMsgManager(context);
        }
        return instance;
    }

    public void broadcastCacheAppMsgs(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            new Thread(new ReadAppMsgTask(this, pkg)).start();
        }
    }
}
