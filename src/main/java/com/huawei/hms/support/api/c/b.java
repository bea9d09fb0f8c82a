/*
 * Declares three account calls: two return pending sign-in result g or logout result h for a
 * client, one reads g from an Intent.
 */
package com.huawei.hms.support.api.c;

import android.content.Intent;

/**
 * 账号服务模式接口
 */
public interface b {

    public com.huawei.hms.support.api.b.b<g> a(com.huawei.hms.api.d client);

    public g a(Intent intent);

    public com.huawei.hms.support.api.b.b<h> b(com.huawei.hms.api.d client);
}
