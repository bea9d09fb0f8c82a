// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: runs each request with HttpURLConnection
// (so the JVM's http.proxyHost/http.proxyPort apply) on a background thread, returns its
// HttpHandler at once, and calls the RequestCallBack on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {
    private static final int TIMEOUT = 15000;

    /**
     * Each request gets its own thread at once from an unbounded cached pool. xUtils instead
     * queues requests on a fixed pool, three threads by default, so more requests can run side by
     * side here.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xUtils-http");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** There is no response cache here, so the expiry is only accepted. */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, String url, final RequestParams params, final RequestCallBack<T> callBack) {
        final String requestUrl = withQuery(url, params);
        start(requestUrl, callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(method, requestUrl, params, -1);
                    int status = conn.getResponseCode();
                    String reason = conn.getResponseMessage();
                    if (status >= 300) {
                        fail(callBack, new HttpException(status, reason), reason);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        copy(in, bytes, -1, 0, null, null);
                    } finally {
                        in.close();
                    }
                    String body = new String(bytes.toByteArray(), charsetOf(conn.getContentType()));
                    @SuppressWarnings("unchecked")
                    ResponseInfo<T> info = new ResponseInfo<T>((T) body, status, reason);
                    succeed(callBack, info);
                } catch (IOException e) {
                    // An I/O error goes straight to onFailure, with no retry. xUtils by default
                    // retries a failed request up to three times before it calls onFailure.
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return new HttpHandler<T>();
    }

    /**
     * Writes the answer to target. With autoResume an existing partial file is continued with a
     * Range request; with autoRename the file takes the name the server gives in
     * Content-Disposition.
     */
    public HttpHandler<File> download(final HttpRequest.HttpMethod method, String url, final String target, final RequestParams params,
                                      final boolean autoResume, final boolean autoRename, final RequestCallBack<File> callBack) {
        final String requestUrl = withQuery(url, params);
        final HttpHandler<File> handler = new HttpHandler<File>();
        start(requestUrl, callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long existing = autoResume && file.exists() ? file.length() : 0;
                    conn = open(method, requestUrl, params, existing > 0 ? existing : -1);
                    int status = conn.getResponseCode();
                    String reason = conn.getResponseMessage();
                    if (status == 416 && existing > 0) {
                        // The file is already complete.
                        succeed(callBack, new ResponseInfo<File>(file, status, reason));
                        return;
                    }
                    if (status >= 300) {
                        fail(callBack, new HttpException(status, reason), reason);
                        return;
                    }
                    boolean append = status == 206 && existing > 0;
                    long length = conn.getContentLength();
                    long total = length < 0 ? -1 : (append ? existing + length : length);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        copy(in, out, total, append ? existing : 0, callBack, handler);
                    } finally {
                        out.close();
                        in.close();
                    }
                    // A cancelled download stops here and no callback is called. In xUtils,
                    // HttpHandler.cancel() itself calls the callback's onCancelled; nothing in
                    // this stub ever does.
                    if (handler.isCancelled()) {
                        return;
                    }
                    if (autoRename) {
                        String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) {
                                file = renamed;
                            }
                        }
                    }
                    succeed(callBack, new ResponseInfo<File>(file, status, reason));
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    private static String withQuery(String url, RequestParams params) {
        if (params == null) {
            return url;
        }
        String query = params.getQueryString();
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private <T> void start(String requestUrl, final RequestCallBack<T> callBack) {
        if (callBack == null) {
            return;
        }
        callBack.setRequestUrl(requestUrl);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private <T> void fail(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String requestUrl, RequestParams params, long rangeFrom) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        if (rangeFrom > 0) {
            conn.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
        }
        if (method == HttpRequest.HttpMethod.POST) {
            MultipartEntity entity = params == null ? null : params.getBodyEntity();
            conn.setDoOutput(true);
            if (entity != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType());
                conn.setChunkedStreamingMode(8192);
                OutputStream out = conn.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            } else {
                String charset = params == null ? "UTF-8" : params.getCharset();
                byte[] body = params == null ? new byte[0] : params.getBodyString().getBytes(charset);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
        }
        return conn;
    }

    /**
     * Copies in to out until the end or until handler is cancelled; progress goes to callBack (on the
     * main looper) when total is known and at least 100.
     */
    private void copy(InputStream in, OutputStream out, final long total, long start, final RequestCallBack<?> callBack,
                      HttpHandler<?> handler) throws IOException {
        byte[] buf = new byte[8192];
        long current = start;
        long reported = start;
        int n;
        while ((handler == null || !handler.isCancelled()) && (n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            // Progress is posted each time another 1% of total has arrived, and always at total.
            // It is never posted when the length is unknown or under 100 bytes. Worked example:
            // total 1000 gives a report about every 10 bytes. xUtils posts onLoading at a
            // time-based rate set on the RequestCallBack instead.
            if (callBack != null && total >= 100 && (current - reported >= total / 100 || current == total)) {
                reported = current;
                final long now = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, now, false);
                    }
                });
            }
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "UTF-8";
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher m = Pattern.compile("filename=\"?([^;\"]+)", Pattern.CASE_INSENSITIVE).matcher(disposition);
        if (!m.find()) {
            return null;
        }
        String name = new File(m.group(1).trim()).getName();
        return name.length() == 0 ? null : name;
    }
}
