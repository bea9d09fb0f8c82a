// Stand-in for Huawei HMS's ApiClient (shrunk to com.huawei.hms.support.api.b.a): what a request
// is sent through.
package com.huawei.hms.support.api.b;

import android.content.Context;

public interface a {
    Context getContext();
}
