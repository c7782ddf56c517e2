package com.cocos.push.service.submit;

import com.cocos.push.service.broadcast.Logger;
import com.cocos.push.service.model.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the push service's back ends; a body of null makes a GET, else a POST of JSON.
 */
public class HttpClient {

    /**
     * Returns the status and the body text, null when the request could not be made.
     */
    public static HttpResponse doPost(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            conn.disconnect();
            return new HttpResponse(status, buf.toString("UTF-8"));
        } catch (Exception e) {
            Logger.e("HttpClient " + url + " failed " + e);
            return null;
        }
    }
}
