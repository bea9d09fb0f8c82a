/*
 * Lazily builds one shared Retrofit instance for the app server. A scalars converter makes
 * responses arrive as raw String, and callbacks run on the main thread.
 */
package com.cynetor.easynotice.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 应用服务器的 Retrofit 实例 (返回 String)
 */
public class RetrofitClient {

    public static final String BASE_URL = "http://app-server.example:81/";

    private static Retrofit retrofit;

    /**
     * synchronized so that two threads calling it first at the same time cannot each build an
     * instance.
     */
    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    // 回调在主线程 (界面) 上执行, 与 Retrofit 在 Android 上的默认一样
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            // Posting to the main-looper Handler lets callbacks touch views
                            // directly.
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
