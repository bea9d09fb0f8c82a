// Stand-in for Huawei HMS's HuaweiApiClient (shrunk to com.huawei.hms.api.d): a = connect,
// c = isConnected, d = isConnecting; d.a = Builder, d.b = ConnectionCallbacks,
// d.c = OnConnectionFailedListener. The client the Builder makes is api.internal.b; it never
// fails, so the Builder keeps neither the added apis nor the failure listeners.
package com.huawei.hms.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class d implements com.huawei.hms.support.api.b.a {
    /** connect */
    public abstract void a();

    /** isConnected */
    public abstract boolean c();

    /** isConnecting */
    public abstract boolean d();

    /** Builder */
    public static final class a {
        private final Context context;
        private final List<b> connectionCallbacks = new ArrayList<b>();

        public a(Context context) {
            this.context = context;
        }

        /** addApi */
        public <O> a a(com.huawei.hms.api.a<O> api, O options) {
            return this;
        }

        /** addConnectionCallbacks */
        public a a(b callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** addOnConnectionFailedListener */
        public a a(c listener) {
            return this;
        }

        /** build */
        public d a() {
            return new com.huawei.hms.api.internal.b(context, connectionCallbacks);
        }
    }

    /** ConnectionCallbacks: e = onConnected, a = onConnectionSuspended. */
    public interface b {
        void e();

        void a(int cause);
    }

    /** OnConnectionFailedListener */
    public interface c {
        void a(com.huawei.hms.api.b result);
    }
}
