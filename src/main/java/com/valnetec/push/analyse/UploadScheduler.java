package com.valnetec.push.analyse;

import android.os.Handler;

/**
 * Runs EventUploader.upload() on the worker after a delay. A new request replaces one still
 * waiting, so one upload pass at most is pending.
 */
class UploadScheduler {
    private static UploadScheduler singleton = null;

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            EventUploader.upload();
        }
    };

    static synchronized UploadScheduler getSingleton() {
        if (singleton == null) {
            singleton = new UploadScheduler();
        }
        return singleton;
    }

    void needUpload(long delayMillis) {
        Handler handler = TaskExecutor.getHandler();
        handler.removeCallbacks(uploadTask);
        handler.postDelayed(uploadTask, delayMillis);
    }
}
