/*
 * Tracks whether the app's own process is in the foreground. start delegates to initForeground,
 * which lazily creates one shared AppStateHandler and registers the context with it unless a
 * stored isForeground preference is already true. updateForegroundState scans the running
 * processes and persists the result through ConfigUtils. isAppForeground performs the same scan
 * but only returns the answer.
 */
package com.testin.agent.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.utils.ConfigUtils;

import java.util.List;

public final class ForegroundMonitor {
    /**
     * Created on first use by ensureHandler and then reused by every later static call.
     */
    private static AppStateHandler handler = null;

	ForegroundMonitor() {}

	public static boolean start(Context context) {
		return initForeground(context);
	}
	
	public static boolean initForeground(Context context) {
		ensureHandler();
    	// The flag defaults to false when absent, so a first run with nothing stored registers the
    	// handler.
    	SharedPreferences sPref = context.getSharedPreferences("TestinCrash", Context.MODE_PRIVATE);
    	boolean isForeground = sPref.getBoolean("isForeground", false);
		if(!isForeground){
			handler.register(context);
		}
		return true;
	}
	
	public static boolean updateForegroundState(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();
	    boolean isForeground = false;
	    // A null process list leaves isForeground false. A match needs the process name to equal
	    // the package name exactly and foreground importance, so a process "com.x:remote" does not
	    // count for package "com.x".
	    List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	    if (processes != null) {
	        for (RunningAppProcessInfo ai : processes) {
	            if (ai.processName.equals(packageName) &&
	                ai.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            	isForeground = true;
	                break;
	            }
	        }
	    }
	    ConfigUtils.setForeground(context, isForeground);
        // The detected state is only persisted; the returned value is false in every case.
        return false;
	}

    /**
     * Same scan as updateForegroundState, but the result is returned instead of stored.
     */
    private static boolean isAppForeground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();
	    boolean isForeground = false;
	    List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	    if (processes != null) {
	        for (RunningAppProcessInfo ai : processes) {
	            if (ai.processName.equals(packageName) &&
	                ai.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            	isForeground = true;
	                break;
	            }
	        }
	    }
	    return isForeground;    
	}

	
    private static boolean ensureHandler() {
        if (handler == null) {
        	handler = new AppStateHandler();
        }

        return true;
    }

	
	private static boolean isSupported() {
		return false;
	}

	private static boolean isPaused() {
		return false;
	}

	private static boolean isIgnored() {
		return false;
	}

}
