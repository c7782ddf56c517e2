/*
 * Pairs one request with the callback for its outcome; HttpManager keeps these pairs in its
 * running and waiting maps, keyed by request id.
 */
package com.valnetec.push.android.http;

public class HttpTask {
	private final HttpRequest request;
	private final HttpCallback response;
	private boolean cancel = false;

	HttpTask(HttpRequest request, HttpCallback response) {
		this.request = request;
		this.response = response;
	}

	public HttpRequest getRequest() {
		return request;
	}

	public HttpCallback getResponse() {
		return response;
	}

	public boolean isCancel() {
		return cancel;
	}
}
