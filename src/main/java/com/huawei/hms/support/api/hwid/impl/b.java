/*
 * Turns a sign-in response into a result: the response's intent gets the response's return code as
 * its RET_CODE extra, then that intent is passed to a() on the object held in field b, and
 * whatever that call returns is the result.
 */
package com.huawei.hms.support.api.hwid.impl;

import android.content.Intent;

import com.huawei.hms.support.api.b.c;
import com.huawei.hms.support.api.c.g;
import com.huawei.hms.support.api.c_2;
import com.huawei.hms.support.api.entity.hwid.SignInResp;

class b extends c_2 {
    final a b;

    b(a impl, com.huawei.hms.support.api.b.a client, String uri,
        com.huawei.hms.core.aidl.b input) {
        super(client, uri, input);
        this.b = impl;
    }

    @Override
    public c b(com.huawei.hms.core.aidl.b baseResp) {
        // The cast assumes every response reaching this method is a SignInResp; any other type
        // throws ClassCastException here.
        return a((SignInResp) baseResp);
    }

    public g a(SignInResp response) {
        Intent data = response.getData();
        data.putExtra("RET_CODE", response.getRetCode());

        return b.a(data);
    }
}
