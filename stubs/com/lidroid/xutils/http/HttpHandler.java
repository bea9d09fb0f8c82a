// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler: the handle HttpUtils returns at
// once for a request it runs in the background (callers only keep it).
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private final String requestUrl;

    public HttpHandler(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public String toString() {
        return "HttpHandler{" + requestUrl + "}";
    }
}
