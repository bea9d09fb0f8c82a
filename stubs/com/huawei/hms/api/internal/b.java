// Stand-in for Huawei HMS's HuaweiApiClientImpl (shrunk to com.huawei.hms.api.internal.b): there is
// no HMS service to bind, so connect() succeeds at once and reports onConnected to the registered
// callbacks on the main looper; i()/j() give the scopes and permissions of the added apis.
package com.huawei.hms.api.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.d;
import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b extends d {
    private final Context context;
    private final Map<com.huawei.hms.api.a<?>, Object> apis;
    private final List<d.b> connectionCallbacks;
    private final List<d.c> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private volatile boolean connecting;

    public b(Context context, Map<com.huawei.hms.api.a<?>, Object> apis, List<d.b> connectionCallbacks, List<d.c> failedListeners) {
        this.context = context;
        this.apis = apis;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListeners = failedListeners;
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

    /** The scopes every added api's options ask for. */
    public List<Scope> i() {
        List<Scope> scopes = new ArrayList<Scope>();
        for (Map.Entry<com.huawei.hms.api.a<?>, Object> entry : apis.entrySet()) {
            List<Scope> more = scopesOf(entry.getKey(), entry.getValue());
            if (more != null) {
                scopes.addAll(more);
            }
        }
        return scopes;
    }

    /** The permissions every added api's options ask for. */
    public List<PermissionInfo> j() {
        List<PermissionInfo> permissions = new ArrayList<PermissionInfo>();
        for (Map.Entry<com.huawei.hms.api.a<?>, Object> entry : apis.entrySet()) {
            List<PermissionInfo> more = permissionsOf(entry.getKey(), entry.getValue());
            if (more != null) {
                permissions.addAll(more);
            }
        }
        return permissions;
    }

    @SuppressWarnings("unchecked")
    private static <O> List<Scope> scopesOf(com.huawei.hms.api.a<O> api, Object options) {
        return api.getOptions() == null ? null : api.getOptions().a((O) options);
    }

    @SuppressWarnings("unchecked")
    private static <O> List<PermissionInfo> permissionsOf(com.huawei.hms.api.a<O> api, Object options) {
        return api.getOptions() == null ? null : api.getOptions().b((O) options);
    }
}
