/*
 * Makes sure a notification icon is in the local cache. On a new thread it checks CacheManager,
 * and on a miss it downloads the image over HTTP, decodes it and saves it under the MD5 of its
 * URL. It then reports the outcome to the callback. The singleton keeps the first Context it is
 * given.
 */
package com.cocos.push.service.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Notification icons: fetched once over HTTP and kept under joyCache/push/icon by the MD5 of
 * their URL.
 */
public class NotifyIconManager {
    private static NotifyIconManager instance = null;
    final Context context;

    private NotifyIconManager(Context context) {
        this.context = context;
    }

    public static synchronized NotifyIconManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyIconManager(context);
        }
        return instance;
    }

    /**
     * On a worker thread: callback.OnFinish(true) once the icon is in the cache, false when it
     * could not be fetched.
     */
    public void getIconAndSaveToCache(final String url, final IconFinishCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                // A cached icon skips the network, and the callback gets true at once.
                boolean ok = CacheManager.readIconFromCache(context, url) != null;
                if (!ok) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        // Both connect and read are limited to 15 seconds, so a stalled server
                        // ends in the catch block instead of holding the thread.
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(15000);
                        Bitmap bitmap = null;
                        // Any status other than 200 leaves bitmap null, and that null is still
                        // passed to the cache save.
                        if (conn.getResponseCode() == 200) {
                            InputStream in = conn.getInputStream();
                            bitmap = BitmapFactory.decodeStream(in);
                            in.close();
                        }
                        conn.disconnect();
                        ok = CacheManager.saveIconImgToCache(context, bitmap, FileUtils.getMD5(url));
                    } catch (Exception e) {
                        Logger.e("NotifyIconManager fetch failed " + e);
                    }
                }
                // Runs on the worker thread on every path; after an exception ok is still false,
                // because the only assignment in the try is its last step.
                callback.OnFinish(ok);
            }
        }).start();
    }
}
