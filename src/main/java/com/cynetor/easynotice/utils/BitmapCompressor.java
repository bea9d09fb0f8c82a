/*
 * Shrinks an image file by a power-of-two sample so that each side fits MAX_SIZE. It writes the
 * result as a JPEG at QUALITY into the cache directory and returns the new path, or the original
 * path when decoding or writing fails.
 */
package com.cynetor.easynotice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩: 缩小到最长边不超过 MAX_SIZE, 另存为 JPEG 到缓存目录, 返回新文件路径
 * (失败时返回原路径)
 */
public class BitmapCompressor {

    private static final String TAG = BitmapCompressor.class.getSimpleName();
    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    public static String compress(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until both sides fit. A 4000x3000 image stops at 4, giving 1000x750,
        // because a sample of 2 still leaves a 2000-pixel side.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // The millisecond timestamp gives each call its own file name.
        File target = new File(DensityUtils.getCacheDir(context), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "compress " + path, e);
            return path;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "close", e);
                }
            }
            // Runs after the return value is taken, so the bitmap is freed on both the success and
            // the error path.
            bitmap.recycle();
        }
    }
}
