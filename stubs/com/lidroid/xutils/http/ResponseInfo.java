// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: the answer handed to
// RequestCallBack.onSuccess (the body or downloaded file, the HTTP status and reason phrase).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;
    public int statusCode;
    public String reasonPhrase;

    public ResponseInfo(T result, int statusCode, String reasonPhrase) {
        this.result = result;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }
}
