/*
 * Runs plug-in code on the main thread and carries form POSTs for the wrapper classes. UserWrapper
 * and IAPWrapper call post, which does the network work on a new thread and then hands the result
 * back to the main looper for delivery. Each post starts its own thread, so concurrent calls do
 * not queue behind one another and their results may arrive in any order.
 */
package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class PluginWrapper {

    private static final String LOG_TAG = "PluginWrapper";

    public static void runOnMainThread(Runnable r) {
        // A new Handler bound to the main looper is made on each call, and the Runnable runs later
        // on the main thread even when this is called from it.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Posts the parameters as a form to url on a worker thread; the answer's body or the error goes to the listener on the main thread. */
    static void post(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    StringBuilder form = new StringBuilder();
                    // Hashtable iteration order is not defined, so the fields in the form body can
                    // come out in a different order from the one they were put in.
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // Any status other than 200, including other 2xx codes, leaves body null and
                    // ends in onError; the error body is not read.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = in.read(b)) > 0) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                        body = buf.toString("UTF-8");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // The exception is logged here rather than thrown, so the listener still gets
                    // onError below.
                    Log.e(LOG_TAG, "post " + url, e);
                }
                // This final copy is what lets the inner Runnable capture the result.
                final String response = body;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }
}
