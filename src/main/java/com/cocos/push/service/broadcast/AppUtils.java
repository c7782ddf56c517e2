package com.cocos.push.service.broadcast;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.valnetec.push.analyse.AnalyseManager;

import java.util.List;

/**
 * Helpers about apps and the parameter rules of the public API.
 */
public class AppUtils {

    /**
     * The intent that starts this app's push service; it carries the debug mode along.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CCPushService.class);
        intent.putExtra("debug", Logger.isDebugMode());
        return intent;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The same meta-data as analytics: coco_aid and coco_cid ("" when missing).
     */
    public static String getAppIdFromManifest(Context context) {
        return AnalyseManager.getMetaDataValue(context, "coco_aid");
    }

    public static String getAppChannelFromManifest(Context context) {
        return AnalyseManager.getMetaDataValue(context, "coco_cid");
    }

    /**
     * One push service serves every app on the device: stops the push services that other
     * packages are running.
     */
    public static void stopOldPushService(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
            if (CCPushService.class.getName().equals(info.service.getClassName())
                    && !context.getPackageName().equals(info.service.getPackageName())) {
                Intent intent = new Intent();
                intent.setComponent(info.service);
                context.stopService(intent);
            }
        }
    }

    /**
     * time must be after 1970, the title may be empty (the app name is shown) but at most 64
     * characters, the text 1 to 256 characters.
     */
    public static boolean isLocalTimerParamValid(long time, String title, String text) {
        return time > 0 && (title == null || title.length() <= 64)
                && !TextUtils.isEmpty(text) && text.length() <= 256;
    }

    /**
     * A tag is 1 to 32 characters without white space.
     */
    public static boolean isTagParamValid(String tag) {
        return tag != null && tag.matches("\\S{1,32}");
    }

    /**
     * An account is 1 to 64 characters without white space.
     */
    public static boolean isAliasParamValid(String alias) {
        return alias != null && alias.matches("\\S{1,64}");
    }

    public static boolean isSilentTimeParamValid(int startHour, int startMinute, int endHour, int endMinute) {
        return startHour >= 0 && startHour < 24 && endHour >= 0 && endHour < 24
                && startMinute >= 0 && startMinute < 60 && endMinute >= 0 && endMinute < 60
                && (startHour != endHour || startMinute != endMinute);
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPackageRunning(Context context, String pkg) {
        return processImportance(context, pkg) != 0;
    }

    public static boolean isPackageInForeground(Context context, String pkg) {
        return processImportance(context, pkg) == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * The importance of the package's process, 0 when it has none running.
     */
    private static int processImportance(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName != null && info.processName.equals(pkg)) {
                    return info.importance;
                }
            }
        }
        return 0;
    }

    public static String getNameByPackage(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The class name of the package's launcher activity, null when it has none.
     */
    public static String getAppActivityByPkg(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkg);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list.isEmpty() ? null : list.get(0).activityInfo.name;
    }
}
