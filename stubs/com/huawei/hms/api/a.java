// Stand-in for Huawei HMS's Api<O> (shrunk to com.huawei.hms.api.a): names one service a client is
// built with, with the converter that reads its scopes and permissions from the options
// (a.b = Api.Options, a.a_2 = Api.ApiOptions, a.a_2.b = NoOptions). Nothing here reads the name
// or the converter back.
package com.huawei.hms.api;

import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.List;

public class a<O> {
    public a(String name) {
    }

    public a(String name, b<O> options) {
    }

    /** Api.Options: a = the scopes, b = the permissions the options ask for. */
    public static abstract class b<O> {
        public abstract List<Scope> a(O options);

        public abstract List<PermissionInfo> b(O options);
    }

    /** Api.ApiOptions. */
    public interface a_2 {
        /** NoOptions: for a service that takes none. */
        final class b implements a_2 {
            private b() {
            }
        }
    }
}
