/*
 * An HttpResponse that holds the request it answers together with that request's HTTP status code.
 */
package com.valnetec.push.android.http;

public class RequestResult implements HttpResponse {
	private final HttpRequest request;
	private final int statusCode;

	public RequestResult(HttpRequest request, int statusCode) {
		this.request = request;
		this.statusCode = statusCode;
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}
}
