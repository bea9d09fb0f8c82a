package com.cynetor.easynotice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cynetor.easynotice.R;

/**
 * 圆形的图片
 */

public class CircleImageView extends BaseImageView {


    public static class ShapeType {
        //圆形
        public final static int TYPE_CIRCLE = 1;
        //正方形
        public final static int TYPE_SQUARE = 2;
        //圆角正方形
        public final static int TYPE_ROUNDED = 3;
    }

    //区分类型
    private int shape = ShapeType.TYPE_CIRCLE;
    //圆角半径
    private int rounded;


    private Context context;

    public CircleImageView(Context context) {
        super(context);
        this.context = context;
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public void init(Context context){this.context = context;}

    public CircleImageView(Context context, int resource, int shapeType, int rounded){
        this(context);
        this.context = context;
        this.setImageResource(resource);
        this.shape = shapeType;
        this.rounded = rounded;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        //获取values.xml 里的attrs 里的name=CircleImageView的属性
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImageView);
        //三种的类型,默认圆形的

        shape = arr.getInt(
                R.styleable.CircleImageView_shape,
                ShapeType.TYPE_CIRCLE);
        arr.recycle();

    }


    /**
     * 创建圆形的图片
     * @param w
     * @param h
     * @return
     */
    public Bitmap createCircleBitmap(int w, int h) {
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        //矩形区域
        RectF rectF = new RectF(0, 0, w, h);
        canvas.drawOval(rectF, paint);
        return mask;
    }


    @Override
    public Bitmap createMask() {
        Bitmap mask = null;
        switch(shape){
        case ShapeType.TYPE_CIRCLE:
            //创建圆形的图片
            mask = createCircleBitmap(getWidth(), getHeight());
            break;
        case ShapeType.TYPE_SQUARE:
        case ShapeType.TYPE_ROUNDED:
            //正方形与圆角正方形：矩形区域，正方形的圆角半径为0
            mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            float radius = shape == ShapeType.TYPE_ROUNDED ? rounded : 0;
            new Canvas(mask).drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
            break;
        default:
            break;
        }
        return mask;
    }




}
