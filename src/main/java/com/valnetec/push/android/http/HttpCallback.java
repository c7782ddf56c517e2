package com.valnetec.push.android.http;

/**
 * Outcome of one request, called on the looper of the engine's ResponseHandler.
 */
public interface HttpCallback {
	public void onRequestFail(HttpResponse response);

	public void onRequestSuccess(HttpResponse response, String responseBody);
}
