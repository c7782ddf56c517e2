package com.valnetec.push.android.http;

public interface HttpResponse {
	/** The HTTP status, 0 when no answer came. */
	public int getStatusCode();
}
