/*
 * Builds sign-in and sign-out calls and turns the sign-in result Intent into a g. a(d) gathers the
 * client's scope URIs and permission strings into sets, wraps them in a SignInReq, and returns a b
 * for "hwid.signin". a(Intent) reads the status code and account fields from the Intent extras.
 * b(d) returns an a_2 for "hwid.signout", whose response is always mapped to a status built from
 * 0.
 */
package com.huawei.hms.support.api.hwid.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.api.d;
import com.huawei.hms.support.api.b.c;
import com.huawei.hms.support.api.b.e;
import com.huawei.hms.support.api.c.f;
import com.huawei.hms.support.api.c.g;
import com.huawei.hms.support.api.c.h;
import com.huawei.hms.support.api.c_2;
import com.huawei.hms.support.api.entity.auth.PermissionInfo;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.api.entity.hwid.SignInReq;
import com.huawei.hms.support.api.entity.hwid.SignOutReq;
import com.huawei.hms.support.api.entity.hwid.SignOutResp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * 账号服务模式默认实现
 */
public class a implements com.huawei.hms.support.api.c.b {

    @Override
    public com.huawei.hms.support.api.b.b<g> a(d client) {
        // The client must be an instance of com.huawei.hms.api.internal.b, or these casts throw
        // ClassCastException.
        List<Scope> scopeList = ((com.huawei.hms.api.internal.b) client).i();
        List<PermissionInfo> permissionList = ((com.huawei.hms.api.internal.b) client).j();

        // HashSet drops duplicates and order: two scopes with the same URI become one entry.
        Set<String> scopes = new HashSet<>();
        for (Scope scope : scopeList) {
            scopes.add(scope.getScopeUri());
        }

        Set<String> permissions = new HashSet<>();
        for (PermissionInfo permissionInfo : permissionList) {
            permissions.add(permissionInfo.getPermission());
        }

        SignInReq signInReq = new SignInReq(scopes, permissions);

        return new b(this, client, "hwid.signin", signInReq);
    }

    @Override
    public g a(Intent data) {

        g result;
        e status;
        int statusCode;
        // A null Intent, or an Intent without extras, skips to the end and returns a result whose
        // status is built from 2003, with no account data.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // A missing RET_CODE reads as 0 and so takes the branch that builds account info.
                statusCode = bundle.getInt("RET_CODE", 0);
                status = new e(statusCode);
                result = new g(status);

                result.a(status);
                if (statusCode == 0) {
                    String accessToken = bundle.getString("ACCESSTOKEN", "");
                    String userDisplayName = bundle.getString("DISPLAY_NAME", "");

                    String gender = bundle.getString("GENDER");
                    // A missing or empty GENDER becomes "0" before parsing. A non-numeric value
                    // makes parseInt throw NumberFormatException, and STATUS below is handled the
                    // same way.
                    gender = TextUtils.isEmpty(gender) ? "0" : gender;
                    int genderValue = Integer.parseInt(gender);

                    String openId = bundle.getString("OPEN_ID", "");
                    String userId = bundle.getString("USER_ID", "");

                    // PHOTO_URL and SCOPE have no default, so they may be null.
                    String photoUrl = bundle.getString("PHOTO_URL");

                    String status2 = bundle.getString("STATUS");
                    status2 = TextUtils.isEmpty(status2) ? "0" : status2;
                    int statusValue = Integer.parseInt(status2);

                    String scope = bundle.getString("SCOPE");

                    Set<Scope> scopes = new HashSet<>();
                    if (scope != null) {
                        // Split on single spaces, for example "x y" gives two Scope objects. A
                        // null SCOPE leaves the set empty.
                        String[] scopeList = scope.split(" ");
                        for (String scopeStr : scopeList) {
                            scopes.add(new Scope(scopeStr));
                        }
                    }
                    f accountInfo = f.a(
                        openId,
                        userId,
                        userDisplayName,
                        photoUrl,
                        accessToken,
                        statusValue,
                        genderValue,
                        scopes);

                    result.a(accountInfo);
                } else {
                    // For a non-zero code, the whole Intent is attached to the result instead of
                    // account info.
                    result.a(data);
                }
                return result;
            }
        }
        status = new e(2003);
        result = new g(status);
        return result;
    }

    /**
     * Performs sign-out.
     *
     * @param client api client
     *
     * @return pending sign-out result
     */
    @Override
    public com.huawei.hms.support.api.b.b<h> b(d client) {
        // The sign-out request carries no fields.
        return new a_2(client, "hwid.signout", new SignOutReq());
    }

    /**
     * Request for the sign-out call. b casts the response to SignOutResp and passes it to a.
     */
    static class a_2 extends c_2 {
        public a_2(com.huawei.hms.support.api.b.a client, String uri, com.huawei.hms.core.aidl.b input) {
            super(client, uri, input);
        }

        @Override
        public c b(com.huawei.hms.core.aidl.b baseResp) {
            return a((SignOutResp) baseResp);
        }

        /**
         * The response content is not read: the result always gets a status built from 0.
         */
        public h a(SignOutResp response) {
            h result = new h();
            e status;
            status = new e(0);
            result.a(status);
            return result;
        }
    }
}
