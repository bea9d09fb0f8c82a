/*
 * Loads image files into bitmaps and reshapes them: decodeSampledBitmap reads a file twice, once
 * for its size and once downscaled by a power of two; decodeFile decodes at full size;
 * toRoundedBitmap clips a bitmap to a rounded rectangle of a given size; copyBitmap returns a
 * mutable ARGB_8888 copy. The methods keep no state between calls.
 */
package com.cynetor.easynotice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片处理工具类
 */
public class BitmapUtils {
    public static int sampleSize = 0;
    public static boolean recycleEnabled = true;
    public static List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
    public static List<String> pathList = new ArrayList<String>();

    public static Bitmap decodeSampledBitmap(String pathName) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(new File(pathName)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        int scale = 0;
        // Finds the smallest power-of-two shift that brings both sides to 800 or less: a 3000x2000
        // image gives 1500x1000 at shift 1 and 750x500 at shift 2, so scale is 2 and inSampleSize
        // is 4.
        while((options.outWidth >> scale) > 800 || (options.outHeight >> scale) > 800) {
            ++scale;
        }

        // A new stream is opened because the bounds pass has already consumed and closed the first
        // one.
        InputStream is = new BufferedInputStream(new FileInputStream(new File(pathName)));
        try {
            options.inSampleSize = (int)Math.pow(2, scale);
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    public static Bitmap decodeFile(String pathName) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // A missing file is caught and logged, so the result stays null; it is also null when
            // the stream is not a decodable image.
            inputStream = new FileInputStream(pathName);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap toRoundedBitmap(int widthPixels, int heightPixels, Bitmap originBitmap, float radius) {
        Drawable drawable = new BitmapDrawable(originBitmap);
        // 画出一个圆角图片
        Bitmap output = null;
        output = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xffff0000;
        final RectF rectF = new RectF(0, 0, widthPixels, heightPixels);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The rounded rectangle is the mask, and with SRC_IN only its alpha matters, so the red
        // colour never shows in the output.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        // The Xfermode is set on the paint before saveLayer because that paint is applied when
        // restore composites the layer, keeping drawable pixels only where the mask is opaque; the
        // drawable is stretched to the full width and height.
        canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
        drawable.draw(canvas);
        canvas.restore();
        return output;
    }

    /** A mutable copy of the bitmap. */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        // Bitmap.copy returns null if the copy cannot be made.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

}
