/*
 * Keeps the analytics module's process-wide state: lazily created AnalyseApi instances, a one-time
 * init flag and the sandbox value read from manifest meta-data. Both init overloads and initSDK
 * set the flag at most once. onPause and onResume forward to the DefaultAnalyse instance only
 * after one of them has run.
 */
package com.valnetec.push.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnetec.push.analyse.api.AnalyseApi;

public class AnalyseManager {
	private static AnalyseApi sysAnalyse = null;
	private static AnalyseApi analyse = null;
	private static boolean initialized = false;
	private static String urlModel = "";


	/**
	 * Created on first call and reused afterwards, independent of the initialized flag.
	 */
	public static AnalyseApi getAnalyse() {
		if(analyse == null) {
			analyse = new AnalyseImpl();
		}
		return analyse;
	}
	/**
	 * Returns the meta-data value as text, or an empty string when the package lookup fails, there
	 * is no meta-data or the key is absent; numeric values come back through toString.
	 */
	public static String getMetaDataValue(Context context, String key) {
	    Object value = null;
	    String returnVal = "";
		PackageManager packageManager = context.getPackageManager();
	    ApplicationInfo applicationInfo;
	    try {
	        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        if (applicationInfo != null && applicationInfo.metaData != null) {
	            value = applicationInfo.metaData.get(key);
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        return returnVal;
	    }
	    returnVal = (value == null ? "" : value.toString());
	    return returnVal;
	}

	public static AnalyseApi getSysAnalyse() {
		if(sysAnalyse == null) {
			sysAnalyse = new DefaultAnalyse();
		}
		return sysAnalyse;
	}

	public static String getUrlModel() {
		return urlModel;
	}

	public static void init(Activity activity) {
		String appId = getMetaDataValue(activity, "coco_aid");
		String cid = getMetaDataValue(activity, "coco_cid");

		// Only the app id is required; an empty cid is passed through unchanged.
		if(appId.length() == 0) {
			CCLog.e("init CCAnalyse failed, coco_id must be defined in AndroidManifest.xml");
		} else {
			init(activity, appId, cid);
		}
	}

	public static void init(Activity activity, String appId, String cid) {
		// Later calls are ignored, so the first appId, cid and sandbox value stay in effect.
		if(initialized) {
			CCLog.e("Coco Analyse alread init");
			return;
		}
		urlModel = getMetaDataValue(activity, "coco_sandbox");

		AppInfo.init(activity, appId, cid);
		initialized = true;
		// Runs after initialized is set, because onResume does nothing while the flag is false.
		onResume(activity);
	}

	public static void initSDK(Context context, String appId, String cid) {
		if(initialized) {
			CCLog.e("Coco Analyse alread init");
			return;
		}

		AppInfo.initSDK(context, appId, cid);
		initialized = true;

	}

	public static boolean isInit() {
		return initialized;
	}

	public static void onPause(Activity activity) {
		if(initialized) {
			getSysAnalyse().onPause(activity);
		}
	}

	public static void onResume(Activity activity) {
		if(initialized) {
			getSysAnalyse().onResume(activity);
		}
	}

}
