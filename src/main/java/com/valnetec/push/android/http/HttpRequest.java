package com.valnetec.push.android.http;

/**
 * A GET when built without a body, a POST of the body otherwise.
 */
public class HttpRequest {
	private final String url;
	private final byte[] body;

	public HttpRequest(String url) {
		this(url, null);
	}

	public HttpRequest(String url, byte[] body) {
		this.url = url;
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public byte[] getBody() {
		return body;
	}
}
