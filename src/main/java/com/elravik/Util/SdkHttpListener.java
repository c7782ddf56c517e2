package com.elravik.Util;

/** Receives, on the main thread, the body of an HTTP answer or the error. */
public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
