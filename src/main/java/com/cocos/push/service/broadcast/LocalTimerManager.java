package com.cocos.push.service.broadcast;

import android.content.Context;

import com.cocos.push.service.model.LocalTimerTask;

import java.util.ArrayList;

/**
 * Local timers: kept in the cache file joyCache/push/localTimer and, while the service runs, as
 * delayed messages of LocalTimerHandler (cachedTasks holds the tasks that have one).
 */
public class LocalTimerManager {
    static ArrayList<LocalTimerTask> cachedTasks = null;
    private static LocalTimerManager instance = null;
    final Context context;
    final LocalTimerHandler handler;

    private LocalTimerManager(Context context) {
        this.context = context;
        this.handler = new LocalTimerHandler(this);
    }

    public static synchronized LocalTimerManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalTimerManager(context);
        }
        return instance;
    }

    public void addNewLocalTimerTask(LocalTimerTask task) {
        CacheManager.saveOneLocalTimerInCache(context, task);
        handler.sendMessage(handler.obtainMessage(1, 1, 0, task));
    }

    /**
     * Drops the scheduled tasks equal to task and removes it from the cache file.
     */
    public void cancelOneLocalTimerTask(LocalTimerTask task) {
        if (cachedTasks != null) {
            for (int i = cachedTasks.size() - 1; i >= 0; i--) {
                LocalTimerTask scheduled = cachedTasks.get(i);
                if (CacheManager.isSameLocalTimer(scheduled, task)) {
                    handler.removeMessages(11, scheduled);
                    cachedTasks.remove(i);
                }
            }
        }
        CacheManager.delOneLocalTimerFromCache(context, task);
    }

    public void cancelAllLocalTimerTask(String gamePkg) {
        if (cachedTasks != null) {
            for (int i = cachedTasks.size() - 1; i >= 0; i--) {
                LocalTimerTask scheduled = cachedTasks.get(i);
                if (gamePkg.equals(scheduled.getGamePkg())) {
                    handler.removeMessages(11, scheduled);
                    cachedTasks.remove(i);
                }
            }
        }
        CacheManager.delAllLocalTimerFromCache(context, gamePkg);
    }

    /**
     * Schedules again the timers kept in the cache file.
     */
    public void rebuildLocalTimerTaskOnServiceCreate() {
        handler.sendMessage(handler.obtainMessage(2, CacheManager.readLocalTimerFromCache(context)));
    }
}
