/*
 * A ViewPager that catches IllegalArgumentException from onInterceptTouchEvent, prints the stack
 * trace and returns false. The gesture is then not intercepted and stays with the child view, such
 * as a zoomable image.
 */
package com.cynetor.easynotice.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 用于图片缩放浏览的 ViewPager：多点触控缩放时 ViewPager 可能抛出 IllegalArgumentException，这里吞掉它
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
