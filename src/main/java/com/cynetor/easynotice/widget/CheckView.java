/*
 * Draws a captcha image: the numbers given to setValues on a gray background, plus two noise lines
 * and 100 noise dots whose positions come from CaptchaUtils.
 */
package com.cynetor.easynotice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cynetor.easynotice.utils.CaptchaUtils;

/**
 * 验证码
 */


public class CheckView extends View {

    int[] values = null;
    Paint paint = new Paint();
    Context context = null;
    public CheckView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        paint.setAntiAlias(true); //设为true
        // The text size is taken from CaptchaUtils.NOISE_COUNT.
        paint.setTextSize(CaptchaUtils.NOISE_COUNT); //字体大小
        paint.setStrokeWidth(3); //线宽
    }

    @Override
    public void onDraw(Canvas canvas){
        Log.i("task1", "ondraw方法执行了......");
        canvas.drawColor(Color.GRAY);
        int h = this.getHeight();
        int w = this.getWidth();
        int left = 40;
        // values must hold at least four entries before the first draw. Digits start at x 40 and
        // step by a fifth of the width, so a width of 300 gives 40, 100, 160 and 220.
        for(int i = 0 ; i < 4;i++){
            canvas.drawText(""+values[i], left, CaptchaUtils.randomNumber(h), paint);
            left+= w/5;
        }
        //生成2条干扰线
        for ( int i = 0 ; i < 2;i++ ) {
            int[] temp = CaptchaUtils.generatePositions(h, w);

            canvas.drawLine(temp[0], temp[1], temp[2], temp[3], paint);
        }
        //生成随机干扰点
        for ( int i = 0 ;i<100;i++) {

            int[] temp = CaptchaUtils.generatePair(h, w);
            canvas.drawCircle(temp[0],temp[1],1,paint); //小圆

        }
    }

    
    public void setValues(int[] values) {
        this.values = values;
    }

    public int[] getValues(){
        return values;
    }

    /**
     * 刷新校验码图片
     */
    public void refresh(){
        // Redraws the current values; call setValues first to show new ones.
        invalidate();
    }


}
