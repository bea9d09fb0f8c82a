package com.huawei.hms.support.api.c;

/**
 * HwId logout result.
 */
public class h extends com.huawei.hms.support.api.b.c {
}
