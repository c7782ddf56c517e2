/*
 * Stores and checks quiet windows per package. Saves and deletes go through CacheManager, and
 * their success flags are posted to SilentTimeHandler, with what 1 for a save and 2 for a delete.
 * isPkgInSilentTime reads the cached window for a package and compares it with the device's local
 * time in minutes.
 */
package com.cocos.push.service.broadcast;

import android.content.Context;

import com.cocos.push.service.model.SilentTime;

import java.util.Calendar;

/**
 * Silent windows per package, kept through CacheManager; SilentTimeHandler reports each change.
 */
public class SilentTimeManager {
    private static SilentTimeManager instance = null;
    final Context context;
    final SilentTimeHandler handler;

    private SilentTimeManager(Context context) {
        this.context = context;
        this.handler = new SilentTimeHandler(this);
    }

    public static synchronized SilentTimeManager getInstance(Context context) {
        if (instance == null) {
            instance = new SilentTimeManager(context);
        }
        return instance;
    }

    public void saveOneSilentTime(String pkg, int startHour, int startMinute, int endHour, int endMinute) {
        boolean result = CacheManager.saveOneSilentTime(context, pkg, startHour, startMinute, endHour, endMinute);
        // The boolean result travels as the message's obj, boxed to Boolean.
        handler.sendMessage(handler.obtainMessage(1, result));
    }

    public void delOneSilentTime(String pkg) {
        boolean result = CacheManager.delOneSilentTime(context, pkg);
        handler.sendMessage(handler.obtainMessage(2, result));
    }

    /**
     * True when now lies in the package's window; a window whose end is before its start runs
     * over midnight (22:00 to 7:30).
     */
    public boolean isPkgInSilentTime(String pkg) {
        SilentTime time = CacheManager.readOneSilentTimesFromCache(context, pkg);
        if (time == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Times become minutes since midnight: 22:00 is 1320 and 7:30 is 450.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = time.getStartHour() * 60 + time.getStartMinute();
        int end = time.getEndHour() * 60 + time.getEndMinute();
        // The end minute is excluded. With start 1320 and end 450, 23:10 (1390) and 6:00 (360) are
        // silent but 7:30 is not. Equal start and end give an empty window.
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }
}
