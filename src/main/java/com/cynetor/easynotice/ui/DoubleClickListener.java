/*
 * Detects two touch-down events less than 1000 ms apart on a view and then calls onDoubleClick,
 * which a subclass overrides. clickCount and the two timestamps carry the state from one onTouch
 * call to the next.
 */
package com.cynetor.easynotice.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 视图双击监听
 */
class DoubleClickListener implements View.OnTouchListener{
    int clickCount = 0;
    int firstClickTime = 0;
    int secondClickTime = 0;
    
    /**
     * 双击事件由子类覆盖实现
     */
    public void onDoubleClick() {}
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN counts as a click, so move and up events change no state, yet every
		// event is consumed by returning true.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            clickCount ++;
            if(clickCount == 1) {
                firstClickTime = (int) System.currentTimeMillis();//记录第一次点击时间
            }
            else if(clickCount == 2) {
                secondClickTime = (int) System.currentTimeMillis();//记录第二次点击时间
                // Example: a first down at 500 ms and a second at 1300 ms give 800, so it fires. A
                // second down at 1600 ms gives 1100, so that down becomes the new first click.
                if(secondClickTime - firstClickTime < 1000)
                {
                    onDoubleClick();
                    clickCount = 0;
                    firstClickTime = 0;
                    secondClickTime = 0;
                }
                else {
                    clickCount = 1;
                    firstClickTime = secondClickTime;//重新记录第一次点击事件
                    secondClickTime =0;
                }
            }
        }
		//true代表处理过该事件
        return true;
    }
}
