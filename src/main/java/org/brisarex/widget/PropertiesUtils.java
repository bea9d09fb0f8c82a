/*
 * Gives one shared, lazily created instance that reads the upgrade_config raw resource into memory
 * on the first getInstance call and answers lookups from that copy afterwards. It takes no
 * Context; it finds the running Application through reflection. If the Application can't be found,
 * the resource can't be opened or loading fails, the error is logged and the properties stay
 * empty, so every lookup then returns null.
 */
package org.brisarex.widget;

import android.app.Application;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取随应用打包的配置文件 res/raw/upgrade_config.properties（版本检查、安装包下载、异常上报的地址）
 */
public class PropertiesUtils {
    private static final String TAG = PropertiesUtils.class.getSimpleName();
    private static final String FILE_NAME = "upgrade_config.properties";

    private static PropertiesUtils instance;
    private Properties properties = new Properties();

    /**
     * Synchronized, so two threads calling at once cannot both run the constructor and read the
     * file twice.
     */
    public static synchronized PropertiesUtils getInstance() {
        if (instance == null) {
            instance = new PropertiesUtils();
        }
        return instance;
    }

    private PropertiesUtils() {
        InputStream in = null;
        try {
            // 没有传入 Context，用当前应用读取 raw 资源
            Application app = currentApplication();
            if (app != null) {
                in = app.getResources().openRawResource(R.raw.upgrade_config);
            }
            if (in != null) {
                properties.load(in);
            } else {
                Log.e(TAG, FILE_NAME + " not found");
            }
        } catch (IOException e) {
            Log.e(TAG, "load " + FILE_NAME, e);
        } finally {
            // Closing happens in finally, so the stream is released whether load succeeded or
            // threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * Calls the static ActivityThread.currentApplication through reflection; any exception along
     * the way, such as the class or method not being found, is logged and turned into null.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "currentApplication", e);
            return null;
        }
    }

    /**
     * 取配置项的值，没有时返回 null
     */
    public String getKeyValue(String key) {
        return properties.getProperty(key);
    }
}
