/*
 * Serves as the static entry point for app analytics: every method forwards at once to
 * AnalyseManager, or to CCLog for the debug switch. The init overloads set the SDK up, and isInit
 * reports whether that has happened. The event methods come with and without attributes; the
 * attribute forms fill the tag with an empty string.
 */
package com.valnetec.push;

import android.app.Activity;
import android.content.Context;

import com.valnetec.push.analyse.CCLog;
import com.valnetec.push.analyse.AnalyseManager;

import java.util.Map;

/**
 * APP玩家统计API入口类
 */
public class CCAnalyse {
    /**
     * 初始化统计
     * 
     * @param activity
     */
    public static void init(Activity activity) {
        AnalyseManager.init(activity);
    }

    /**
     * Does the same as initContext; both pass the context, app id and channel to
     * AnalyseManager.initSDK, while init(Activity) goes through AnalyseManager.init instead.
     */
    public static void init(Context applicationContext, String pushAppId, String pushChannel){
        AnalyseManager.initSDK(applicationContext, pushAppId, pushChannel);
    }

    /**
     * 初始化统计
     * 
     * @param context
     * @param pushAppId APP ID
     * @param pushChannel 渠道号
     */
    public static void initContext(Context context, String pushAppId, String pushChannel) {
        AnalyseManager.initSDK(context, pushAppId, pushChannel);
    }

    public static boolean isInit() {
        return AnalyseManager.isInit();
    }

    /**
     * Activity Pause时调用的接口
     * 
     * @param activity
     */
    public static void onPause(Activity activity) {
        AnalyseManager.onPause(activity);
    }

    /**
     * Activity Resume时调用的接口
     * 
     * @param activity
     */
    public static void onResume(Activity activity) {
        AnalyseManager.onResume(activity);
    }

    public static void setDebugMode(boolean enabled) {
        CCLog.setDebugMode(enabled);
    }

    /**
     * 用于统计自定义事件，每个事件可以带任意数量的属性
     * 
     * @param eid
     */
    public static void onEvent(String eid, Map<String, Object> attrs, boolean uploadRightNow) {
        // The empty string fills the tag argument, which this facade does not expose.
        AnalyseManager.getAnalyse().onEvent(eid, "", attrs, uploadRightNow);
    }

    public static void onEvent(String eid, boolean uploadRightNow) {
        // uploadRightNow is passed through unchanged to the analyse implementation.
        AnalyseManager.getAnalyse().onEvent(eid, uploadRightNow);
    }

    /**
     * 标记自定义事件开始，每个事件可以带任意数量的属性
     * 
     * @param eid
     */
    public static void onEventBegin(String eid, Map<String, Object> attrs, boolean uploadRightNow) {
        AnalyseManager.getAnalyse().onEventBegin(eid, "", attrs, uploadRightNow);
    }

    public static void onEventBegin(String eid, boolean uploadRightNow) {
        AnalyseManager.getAnalyse().onEventBegin(eid, uploadRightNow);
    }

    public static void onEventDuration(String eid, long duration, boolean uploadRightNow) {
        // duration is passed on as given; no unit is applied here.
        AnalyseManager.getAnalyse().onEventDuration(eid, duration, uploadRightNow);
    }

    public static void onEventDuration(String eid, Map<String, Object> attrs, long duration,
            boolean uploadRightNow) {
        AnalyseManager.getAnalyse().onEventDuration(eid, "", attrs, duration, uploadRightNow);
    }

    /**
     * 标记自定义事件结束
     * 
     * @param eid
     */
    public static void onEventEnd(String eid) {
        // The end marker takes only the event id, with no attributes and no upload flag.
        AnalyseManager.getAnalyse().onEventEnd(eid);
    }
}
