/*
 * Holds app identity in one lazily created instance. initSDK fills in the context, app id,
 * channel, version name and label, then sets up the analytics config, logs, queues an InitTask and
 * sends an immediate "init" system event. The static getters read the stored fields and return
 * null until initSDK has run. getAppInfo builds a JSON description once and reuses it, so it holds
 * the values present at its first call.
 */
package com.valnetec.push.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例, 提供app一些基本信息, 所有参数在调用init的时候初始化
 */

public class AppInfo {

    private Context context;
    private String appId;
    private String channel;
    private String appVersion;
    private String appName;
    private JSONObject appInfoJson = null;

    private static AppInfo instance = null;

    /**
     * Created on first use; every static accessor goes through here.
     */
    private static AppInfo getInstance() {
        if (null == instance) {
            instance = new AppInfo();
        }
        return instance;
    }

    /**
     * Returns false before initSDK, as there is no context yet; afterwards it checks against the
     * pid and uid that Binder reports for the caller.
     */
    public static boolean checkPermission(String permission) {
        Context ctx = getContext();
        if (null != ctx) {
            int ret = ctx.getApplicationContext().checkPermission(permission, Binder.getCallingPid(),
                    Binder.getCallingUid());
            if (PackageManager.PERMISSION_GRANTED == ret) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getAppId() {
        return getInstance().appId;
    }

    public static JSONObject getAppInfo() throws JSONException {
        AppInfo ins = getInstance();
        // Built only once, so a later initSDK with other ids leaves the cached JSON unchanged.
        if (ins.appInfoJson == null) {
            ins.appInfoJson = new JSONObject();
            ins.appInfoJson.put("7", ins.appId);
            ins.appInfoJson.put("9", ins.channel);
            ins.appInfoJson.put("5", "0.1.7");
            // Needs initSDK first, because the package name comes from the stored context.
            ins.appInfoJson.put("48", ins.context.getPackageName());
            ins.appInfoJson.put("8", ins.appVersion);
            try {
                // The app label is URL-encoded as UTF-8; on an encoding error the key is left out.
                ins.appInfoJson.put("55",
                        URLEncoder.encode(ins.appName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ins.appInfoJson;
    }

    public static String getAppVersion() {
        return getInstance().appVersion;
    }

    public static String getChannel() {
        return getInstance().channel;
    }

    public static Context getContext() {
        return getInstance().context;
    }


    public static void init(Activity ctx, String appid, String channel) {
        initSDK(ctx, appid, channel);
    }

    public static void initSDK(Context applicationContext, String pushAppId,
            String pushChannel) {
        AppInfo ins = getInstance();
        // The application's context, so that an Activity handed to init is not kept
        ins.context = applicationContext.getApplicationContext();
        ins.appId = pushAppId;
        ins.channel = pushChannel;
        // If the package lookup fails, the version and label stay null and init continues.
        try {
            PackageInfo pinfo = ins.context.getPackageManager().getPackageInfo(
                    ins.context.getPackageName(), 0);
            ins.appVersion = pinfo.versionName;
            ins.appName = pinfo.applicationInfo.loadLabel(ins.context.getPackageManager())
                    .toString();
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Runs after appId is set, since it reads it back through getAppId.
        AnalyseConfig.initAnalyseSetting(getAppId());

        String urlMode = AnalyseManager.getUrlModel() == "true" ? "Sandbox" : "line";
        CCLog.i("init CCAnalyse success, version: 0.1.7, appId:"
                + ins.appId + ", channel: " + ins.channel + ", urlModel:" + urlMode);

        DeviceInfo.getCKId();
        // The task is queued, so initSDK returns before it has run.
        TaskExecutor.execute(new InitTask(0));
        AnalyseManager.getSysAnalyse().onEvent("init", true);
    }
}
