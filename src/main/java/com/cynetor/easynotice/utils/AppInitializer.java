package com.cynetor.easynotice.utils;

import android.content.Context;

/**
 * 主界面启动时的初始化. 崩溃上报 (CrashHandler) 不在这里安装: 它读取设备号需要 READ_PHONE_STATE
 * 权限, 新系统上会抛出 SecurityException.
 */
public class AppInitializer {

    public static void init(Context context) {
    }
}
