/*
 * Gathers the device facts that go with uploads into one JSON object: a per-install id, the
 * Android ID, the model, the OS release and the current network kind. The per-install id is held
 * in a static field and in private preferences, so it stays the same across runs until the app's
 * data is cleared.
 */
package com.valnetec.push.analyse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts sent with the uploads. The CK id is made once and kept in the preferences.
 */
public class DeviceInfo {
    private static String ckId = null;

    /**
     * synchronized so that two first calls at once cannot each make and store a different id.
     */
    public static synchronized String getCKId() {
        if (ckId == null) {
            SharedPreferences sp = AppInfo.getContext().getSharedPreferences("cc_analyse",
                    Context.MODE_PRIVATE);
            ckId = sp.getString("ck_id", null);
            if (ckId == null) {
                // Only on the very first run: hashing the Android ID together with a random UUID
                // gives a value that differs per install, even on the same device.
                ckId = Md5Util.getMD5(getDeviceId() + UUID.randomUUID().toString());
                // commit() writes synchronously, so the id is on disk before it is returned.
                sp.edit().putString("ck_id", ckId).commit();
            }
        }
        return ckId;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppInfo.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static JSONObject getDevcieInfo() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("4", getCKId());
        obj.put("47", getDeviceId());
        obj.put("model", Build.MODEL);
        obj.put("os", Build.VERSION.RELEASE);
        obj.put("net", NetworkUtil.getNetState());
        return obj;
    }
}
