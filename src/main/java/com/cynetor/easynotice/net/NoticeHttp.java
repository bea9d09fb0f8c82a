/*
 * Static facade over one shared HttpDispatcher that turns its callback-and-Pointer style into
 * methods returning the xUtils HttpHandler. Each request method creates a Pointer, passes it to
 * the dispatcher and waits in awaitResult until the dispatcher fills it in or the wait runs out.
 * It then returns whatever the Pointer holds, which may be null. The locale variants append a
 * language path segment before sending.
 */
package com.cynetor.easynotice.net;

import android.content.Context;

import com.cynetor.easynotice.domain.Pointer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class NoticeHttp {

    public static final String SERVER_SCHEME = "http://";
    public static final String SERVER_HOST = "notice-server.example:81";
    public static String CLASS_NAME = NoticeHttp.class.getCanonicalName();

    /**
     * Built during class initialisation, which also initialises HttpDispatcher on the same thread
     * and so decides which thread its Handler runs on.
     */
    private static HttpDispatcher dispatcher = new HttpDispatcher(new HttpUtils());

    public static <T> HttpHandler<T> getWithLocale(Context context, String url, RequestParams params, RequestCallBack<T> cb) {
        // For example, url "a/list" becomes "a/list/zh-CN", since getLanguage always returns that
        // tag.
        return get(url + "/" + getLanguage(context), params, cb);
    }

    public static <T> HttpHandler<T> postWithLocale(Context context, String url, RequestParams params, RequestCallBack<T> cb) {
        return post(url + "/" + getLanguage(context), params, cb);
    }

    public static <T> HttpHandler<T> get(String url, RequestParams params, RequestCallBack<T> cb) {
        return send(url, HttpRequest.HttpMethod.GET, params, cb);
    }

    public static <T> HttpHandler<T> post(String url, RequestParams params, RequestCallBack<T> cb) {
        return send(url, HttpRequest.HttpMethod.POST, params, cb);
    }

    public static <T> HttpHandler<T> send(String url, HttpRequest.HttpMethod method, RequestParams params, RequestCallBack<T> cb) {
        Pointer<HttpHandler<T>> pointer = new Pointer<HttpHandler<T>>();
        dispatcher.send(url, method, params, cb, pointer);
        // On the Handler's thread the dispatcher fills the pointer before returning, so the wait
        // ends at once; elsewhere it waits for the posted call.
        awaitResult(pointer);
        return pointer.val;
    }

    public static HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> cb) {
        Pointer<HttpHandler<File>> pointer = new Pointer<HttpHandler<File>>();
        dispatcher.download(url, target, params, autoResume, autoRename, cb, pointer);
        awaitResult(pointer);
        return pointer.val;
    }

    public static HttpHandler<File> postDownload(String url, String target, RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> cb) {
        Pointer<HttpHandler<File>> pointer = new Pointer<HttpHandler<File>>();
        dispatcher.postDownload(url, target, params, autoResume, autoRename, cb, pointer);
        awaitResult(pointer);
        return pointer.val;
    }

    // Polls until the handler has been filled in (possibly on the main thread), giving up after 100 tries.
    private static <T> void awaitResult(Pointer<HttpHandler<T>> pointer) {
        if(pointer != null) {
            // 100 tries of 20 ms each cap the wait at about two seconds. An interrupt is swallowed
            // and still counts as one try.
            int t = 100;
            while (pointer.val == null && t >0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                t--;
            }
        }
    }

    public static String getLanguage(Context context) {
        // The context is ignored and the tag is fixed.
        return "zh-CN";
    }

    public interface Callback<T> {
        void onSuccess(T result);
        void onError(String error);
        void onStart();
    }

    public interface Cancellable {
        void cancel();
    }
}
