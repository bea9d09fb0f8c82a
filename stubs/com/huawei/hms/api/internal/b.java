// Stand-in for Huawei HMS's HuaweiApiClientImpl (shrunk to com.huawei.hms.api.internal.b): there is
// no HMS service to bind, so connect() succeeds at once and reports onConnected to the registered
// callbacks on the main looper; i()/j() (the scopes and permissions asked for) are empty, as no
// HMS ID sign-in is ever made.
package com.huawei.hms.api.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.d;
import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b extends d {
    private final Context context;
    private final List<d.b> connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private volatile boolean connecting;

    public b(Context context, List<d.b> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void a() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = true;
                for (d.b callbacks : new ArrayList<d.b>(connectionCallbacks)) {
                    callbacks.e();
                }
            }
        });
    }

    @Override
    public boolean c() {
        return connected;
    }

    @Override
    public boolean d() {
        return connecting;
    }

    /** The scopes the added apis ask for. */
    public List<Scope> i() {
        return Collections.emptyList();
    }

    /** The permissions the added apis ask for. */
    public List<PermissionInfo> j() {
        return Collections.emptyList();
    }
}
