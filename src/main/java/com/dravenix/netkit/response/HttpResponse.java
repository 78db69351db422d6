package com.dravenix.netkit.response;

/** Status code and body text of one finished request. */
public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public String body() {
        return body;
    }
}
