/*
 * An ImageView that shows its drawable cut to a shape the subclass supplies through createMask. On
 * draw it renders the drawable into a view-sized ARGB bitmap and blends the mask over it with
 * DST_IN, so only pixels under opaque mask areas remain. The result is cached behind a weak
 * reference. Later draws reuse that bitmap until invalidate clears the cache and recycles the
 * mask, or until the garbage collector reclaims it.
 */
package com.cynetor.easynotice.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 重写两个方法
 */
public abstract class BaseImageView extends ImageView {

    //构建模式
    private final static Xfermode maskXfermode;
    // DST_IN	DST	仅DST图像所覆盖的区域保持可见。
    static {
        // DST_IN keeps the drawable's pixels and scales their alpha by the mask's alpha, so
        // transparent mask areas become transparent.
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    //弱引用，缓存已绘制好的位图
    private WeakReference<Bitmap> cachedBitmap;
    protected Context context;
    private Bitmap mask;
    private Paint paint;

    public BaseImageView(Context context) {
        super(context);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        //画笔，抗据齿
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 清除缓存并回收遮盖物位图
     */
    @Override
    public void invalidate() {
        // Clearing both makes the next onDraw redraw the drawable and call createMask again.
        cachedBitmap = null;
        if (mask != null) {
            mask.recycle();
        }
        super.invalidate();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        //不是预编辑模式
        if (!isInEditMode()) {
            //确保canvas图形混合可以正确处理
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            try {
                Bitmap bitmap = null;
                if(cachedBitmap!=null){
                    bitmap = cachedBitmap.get();
                }

                //没有缓存
                if (bitmap == null|| bitmap.isRecycled()) {
                    //获取图片
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        //创建图片
                        bitmap = Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
                        Canvas mCanvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        //画画
                        drawable.draw(mCanvas);

                        //创建mask图片
                        if(mask == null || mask.isRecycled()){
                            // The mask is drawn at 0,0, so createMask must return it in view
                            // coordinates from the top-left corner.
                            mask = createMask();
                        }
                        //清除画笔
                        paint.reset();
                        //关闭位图过滤
                        paint.setFilterBitmap(false);
                        //设置遮盖模式
                        paint.setXfermode(maskXfermode);
                        //绘画遮盖物位图
                        mCanvas.drawBitmap(mask, 0, 0, paint);
                        //缓存
                        cachedBitmap = new WeakReference<Bitmap>(bitmap);
                    }
                }
                if (bitmap != null) {
                    // The Xfermode is cleared so the finished bitmap is drawn normally onto the
                    // view.
                    paint.setXfermode(null);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                }
            } catch (Exception e) {
                // Any exception skips this frame and only requests a garbage collection.
                System.gc();
            } finally {
                //退回原状
                canvas.restoreToCount(sc);
            }
        } else {
            // In layout-preview edit mode, plain ImageView drawing is used without a mask.
            super.onDraw(canvas);
        }
    }

    /**
     * 创建遮盖物位图
     *
     * @return
     */
    public abstract Bitmap createMask();
}
