/*
 * Collects screen, network, file and date helpers. All the dp helpers round through dip2px. The
 * date helpers delegate to DateUtils. The three save methods share saveFile, which takes a
 * server-relative image path, copies the image from the image loader's disk cache or downloads it,
 * writes it as name.png in the given folder and notifies the media scanner.
 */
package com.cynetor.easynotice.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.cynetor.easynotice.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * 屏幕尺寸、网络状态、过期时间文字与二维码图片保存
 */
public class DensityUtils {

    /**
     * A relative image path is appended to this base to form the full URL, which is also the image
     * loader's cache key.
     */
    private static final String RESOURCE_URL = "http://" + AppConstants.SERVER_ADDRESS + "/resource/";

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 is
        // 22.5, which becomes 23.
        return (int) (dp * scale + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns zero when the system defines no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 过期时间 yyyy-MM-dd HH:mm
     */
    public static String formatTime(Long millis) {
        return DateUtils.format(millis);
    }

    /**
     * 过期日期 yyyy-MM-dd
     */
    public static String formatDate(Long millis) {
        if (millis == null) {
            return "";
        }
        // Null gives "", the same as DateUtils.format(Long).
        return DateUtils.format(new Date(millis), DateUtils.PATTERN_DAY);
    }

    /**
     * 过期时间 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Long millis) {
        return DateUtils.formatDateTime(millis);
    }

    public static String getCacheDir(Context context) {
        // The external cache directory can be null, for example when storage is not mounted; the
        // internal cache is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 二维码保存目录
     */
    public static String getQrDir(Context context) {
        File dir = new File(AppConstants.imageCacheDir, "qr");
        // Tries the image cache folder first and falls back to a qr folder under the cache
        // directory when it cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(getCacheDir(context), "qr");
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 把服务器上的图片 (resource/ + path) 保存到 dir/name.png, 并通知媒体库
     */
    public static String saveFile(Context context, String dir, String path, String name) throws IOException {
        if (path == null || path.length() == 0) {
            // A null or empty path fails before any folder or file is created.
            throw new IOException("no image");
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(folder, name + ".png");
        String url = RESOURCE_URL + path;
        // The disk cache is used only when the loader is initialised and has one.
        File cached = ImageLoader.getInstance().isInited() && ImageLoader.getInstance().getDiskCache() != null
                ? ImageLoader.getInstance().getDiskCache().get(url) : null;
        if (cached != null && cached.exists()) {
            // The cached bytes are copied unchanged, so the .png file holds whatever format was
            // cached.
            copy(new FileInputStream(cached), new FileOutputStream(target));
        } else {
            // Blocks until the image is loaded, so this method belongs off the main thread.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
            if (bitmap == null) {
                throw new IOException("cannot load " + url);
            }
            OutputStream out = new FileOutputStream(target);
            try {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        }
        // Lets gallery apps see the new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return target.getAbsolutePath();
    }

    public static String saveImage(Context context, String dir, String path, String name) throws IOException {
        // Delegates to saveFile unchanged, as saveQrCode does.
        return saveFile(context, dir, path, name);
    }

    public static String saveQrCode(Context context, String dir, String path, String name) throws IOException {
        return saveFile(context, dir, path, name);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed whether or not the copy loop throws.
            in.close();
            out.close();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for a connected network of Wi-Fi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 打开界面 (可在广播接收器中调用)
     */
    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Needed when the context is not an Activity, for example a broadcast receiver's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
