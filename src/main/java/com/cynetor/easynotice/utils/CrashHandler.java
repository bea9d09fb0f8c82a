/*
 * Installs itself as the process-wide handler for uncaught exceptions, remembering the previous
 * handler. init must run first: it stores the context and builds a device description, which
 * handleException sends along with the thread, exception and stack trace through
 * AppExceptionHandler before the process is killed.
 */
package com.cynetor.easynotice.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.brisarex.widget.upgrade.http.AppExceptionHandler;

/**
 * 全局异常处理，收集设备信息并上报异常
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = CrashHandler.class.getCanonicalName();

    //CrashHandle单例
    private static CrashHandler INSTANCE = new CrashHandler();

    private Context context;

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;

    //存储设备信息
    private StringBuilder deviceInfo;


    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // If the package lookup fails, the version and device ID are left out; if reading the
        // device ID throws SecurityException, the text built so far is kept but not logged.
        try {
            deviceInfo = new StringBuilder();
            deviceInfo.append("设备ID").append("[").append(Build.ID).append("]，");
            deviceInfo.append("SDK版本").append("[").append(Build.VERSION.RELEASE).append("]，");
            deviceInfo.append("API Level").append("[").append(Build.VERSION.SDK_INT).append("]");
            //应用版本
            PackageManager pm = this.context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.cynetor.easynotice", 0);
            deviceInfo.append("APP ").append("version:").append(pi.versionName);
            //设备号
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
            deviceInfo.append(" ").append("DeviceId:").append(telephonyManager.getDeviceId());
            Log.d(TAG, deviceInfo.toString());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "", e);
        } catch (SecurityException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null exception; then the saved default handler
        // takes over if one exists, and every other case ends in the sleep and kill below.
        if (!handleException(thread, ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);

        } else {
            try {
                // Waits three seconds before killing the process, giving anything the report left
                // running that long to finish.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            // Runs only if killProcess returns.
            System.exit(1);
        }
    }

    private boolean handleException(final Thread thread, final Throwable ex) {
        if (ex == null) {
            return false;
        }
        boolean reported = false;

        // Reading deviceInfo below depends on init having run first.
        StringBuffer msgInfo = new StringBuffer();
        // The message is the thread and exception, a blank line, then one CRLF-terminated line per
        // stack frame.
        msgInfo.append(thread + ", Cause By:" + ex + "\r\n\r\n");

        StackTraceElement[] stack = ex.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            msgInfo.append(stack[i].toString() + "\r\n");
        }
        // 上报设备信息和异常信息
        AppExceptionHandler.getInstance().report2Server(deviceInfo.toString(), msgInfo.toString());

        // The report call is not checked, so any non-null exception counts as handled.
        reported = true;

        return reported;
    }
}
