// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler: the handle HttpUtils returns at
// once for a request it runs in the background; cancel() stops it, and its callback hears no more.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
