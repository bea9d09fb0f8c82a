// Stand-in for Huawei HMS push's TokenResult (shrunk to com.huawei.hms.support.api.push.h): the
// answer to a token request; the token itself reaches the app's PushReceiver.
package com.huawei.hms.support.api.push;

public class h extends com.huawei.hms.support.api.b.c {
}
