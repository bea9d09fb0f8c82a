/*
 * Runs xUtils HttpUtils requests and downloads on the thread of one static Handler. When an entry
 * point is called on that thread, it starts the request at once and stores the returned
 * HttpHandler in the caller's Pointer. From any other thread it posts a MethodInvoker that finds a
 * method by reflection and repeats the call there, so the Pointer is filled only later. get and
 * post funnel into send, and download and postDownload funnel into doDownload.
 */
package com.cynetor.easynotice.net;

import android.os.Handler;
import android.util.Log;

import com.cynetor.easynotice.domain.Pointer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Method;

public class HttpDispatcher {
    public static String TAG = HttpDispatcher.class.getCanonicalName();

    /**
     * Created at class initialisation with the no-argument constructor, so it binds to the Looper
     * of whichever thread first loads this class, and that thread needs a Looper. Every instance
     * shares it.
     */
    private static Handler mainHandler = new Handler();

    private HttpUtils http;

    public HttpDispatcher(HttpUtils http) {
        this.http = http;
    }

    public <T> void get(String url, RequestParams params, RequestCallBack<T> cb, Pointer<HttpHandler<T>> pointer) {
        send(url, HttpRequest.HttpMethod.GET, params, cb, pointer);
    }

    public <T> void post(String url, RequestParams params, RequestCallBack<T> cb, Pointer<HttpHandler<T>> pointer) {
        send(url, HttpRequest.HttpMethod.POST, params, cb, pointer);
    }

    public <T> void send(String url, HttpRequest.HttpMethod method, RequestParams params, RequestCallBack<T> cb, Pointer<HttpHandler<T>> pointer) {
        if(mainHandler.getLooper().getThread() == Thread.currentThread()) {
            // A null params selects the HttpUtils send overload that takes no RequestParams.
            HttpHandler<T> httpHandler = params == null ? http.send(method, url, cb) : http.send(method, url, params, cb);
            if(pointer != null) {
                pointer.val = httpHandler;
            }
        } else {
            // Not on the handler's thread: look up the method by its stack-trace name and re-run it there.
            try {
                // The method name comes from a stack-trace frame and is resolved against the exact
                // parameter types listed here. The same arguments, including the Pointer, are
                // replayed, so the handler is written on the handler thread.
                mainHandler.post(new MethodInvoker(Thread.currentThread().getStackTrace()[2].getMethodName(), new Class[]{String.class, HttpRequest.HttpMethod.class, RequestParams.class, RequestCallBack.class, Pointer.class}, new Object[]{url, method, params, cb, pointer}));
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void download(String url, String target, RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> cb, Pointer<HttpHandler<File>> pointer) {
        doDownload(HttpRequest.HttpMethod.GET, url, target, params, autoResume, autoRename, cb, pointer);
    }

    public void postDownload(String url, String target, RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> cb, Pointer<HttpHandler<File>> pointer) {
        doDownload(HttpRequest.HttpMethod.POST, url, target, params, autoResume, autoRename, cb, pointer);
    }

    public void doDownload(HttpRequest.HttpMethod httpMethod, String url, String target, RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> cb, Pointer<HttpHandler<File>> pointer) {
        if(mainHandler.getLooper().getThread() == Thread.currentThread()) {
            HttpHandler<File> httpHandler = http.download(httpMethod, url, target, params, autoResume, autoRename, cb);
            if(pointer != null) {
                pointer.val = httpHandler;
            }
        } else {
            // Not on the handler's thread: look up the method by its stack-trace name and re-run it there.
            try {
                // httpMethod and url must be non-null here, because their getClass() results
                // supply the lookup types. The two booleans are autoboxed in the argument array
                // and unboxed again by Method.invoke.
                mainHandler.post(new MethodInvoker(Thread.currentThread().getStackTrace()[2].getMethodName(), new Class[]{httpMethod.getClass(), url.getClass(), String.class, RequestParams.class, boolean.class, boolean.class, RequestCallBack.class, Pointer.class}, new Object[]{httpMethod, url, target, params, autoResume, autoRename, cb, pointer}));
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Resolves the target Method when constructed, on the posting thread, so a bad name fails with
     * NoSuchMethodException before anything is posted.
     */
    private class MethodInvoker implements Runnable {
        Method method;
        Object[] args;

        public MethodInvoker(String methodName, Class<?>[] parameterTypes, Object[] args) throws NoSuchMethodException {
            this.method = HttpDispatcher.class.getDeclaredMethod(methodName, parameterTypes);
            this.args = args;
        }

        @Override
        public void run() {
            try {
                // Any failure is only logged, including an exception thrown inside the invoked
                // method and wrapped by reflection, so the caller's Pointer then stays unset.
                method.invoke(HttpDispatcher.this, args);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
