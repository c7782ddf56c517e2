package com.cocos.push.service.model;

/**
 * What HttpClient got back: the HTTP status and the body as text.
 */
public class HttpResponse {
    private final int statusCode;
    private final String strResult;

    public HttpResponse(int statusCode, String strResult) {
        this.statusCode = statusCode;
        this.strResult = strResult;
    }

    public boolean isHttpStatusOK() {
        return statusCode == 200;
    }

    public String getStrResult() {
        return strResult;
    }
}
