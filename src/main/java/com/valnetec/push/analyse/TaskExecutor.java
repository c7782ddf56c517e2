package com.valnetec.push.analyse;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background worker: analytics tasks, scheduled uploads and the http answers all run on it,
 * one at a time.
 */
class TaskExecutor {
    private static Handler handler = null;

    static synchronized Handler getHandler() {
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("CCAnalyse");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void execute(Runnable task) {
        getHandler().post(task);
    }
}
