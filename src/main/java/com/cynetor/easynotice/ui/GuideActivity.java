/*
 * Runs the guide screen: four full-screen images in a ViewPager with a row of indicator dots, and
 * a login entry on the last page. initViews creates the pages list and hands it to the adapter
 * before setupPages fills it, so pages and adapter share one list. setupPages then installs the
 * adapter, listeners and indicators. Swipes reach updateIndicator through onPageSelected and dot
 * taps reach it through onClick; currentPage keeps the single disabled dot in step with the shown
 * page.
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.PrefsManager;

import java.io.InputStream;
import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<View> pages;
    private ImageView[] indicators;
    private int currentPage;
    /**
     * Drawables for the guide pages in display order; the array length also sizes the indicators
     * and bounds the page checks.
     */
    private static final int[] guideImages = new int[]{R.drawable.guide1, R.drawable.guide2,
            R.drawable.guide3, R.drawable.guide4};
    LinearLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        setupPages();

    }

    protected void initViews() {
        pages = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ViewPagerAdapter(pages);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
    }

    private void setupPages() {
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(pagerParams);
            imageView.setImageBitmap(loadBitmap(context, guideImages[i]));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pages.add(imageView);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores RUN_COUNT as 1, then goes to login and finishes this screen so back does
                // not return to the guide.
                PrefsManager.putIntPref(context, "RUN_COUNT", 1);
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        });
        initIndicators();
    }

    /**
     * Decodes a raw resource with RGB_565, two bytes per pixel instead of four, so a 1080x1920
     * image takes about 4 MB rather than 8 MB.
     */
    public static Bitmap loadBitmap(Context context, int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
        // 表示16位位图 565代表对应三原色占的位数
        options.inPurgeable = true;
        options.inInputShareable = true;// 设置图片可以被回收
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(res);
        return BitmapFactory.decodeStream(is, null, options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The pages hold the decoded bitmaps, so those bitmaps are recycled when the screen is
        // destroyed; every page is an ImageView built in setupPages.
        if (pages != null && pages.size() > 0) {
            for (View view : pages) {
                recycleImage((ImageView) view);
            }
        }
    }

    /**
     * Recycles the bitmap shown by the image view.
     */
    public void recycleImage(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }


    /**
     * Takes the first N children of the layout with id ll as dots, N being the image count, so
     * that layout must hold at least four ImageViews. Each dot stores its index as its tag for
     * onClick. A disabled dot marks the current page, which is page 0 at start.
     */
    private void initIndicators() {
        LinearLayout indicator = (LinearLayout) findViewById(R.id.ll);
        indicators = new ImageView[guideImages.length];
        for (int i = 0; i < guideImages.length; i++) {
            indicators[i] = (ImageView) indicator.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            indicators[i].setTag(i);
        }
        currentPage = 0;
        indicators[currentPage].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        /**
         *
         * SCROLL_STATE_IDLE:什么都没做。
         * SCROLL_STATE_DRAGGING:开始滚动。
         * SCROLL_STATE_SETTLING:自动滑向目标页。
         */
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }


    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onClick(View v) {
        // The tag set in initIndicators gives the page index.
        int position = (Integer) v.getTag();
        selectPage(position);
        // If setCurrentItem has already triggered onPageSelected, currentPage equals position and
        // this call changes nothing.
        updateIndicator(position);
    }

    private void selectPage(int position) {
        if (position >= 0 && position < guideImages.length) {
            viewPager.setCurrentItem(position);
        }
    }

    private void updateIndicator(int position) {
        // Ignores out-of-range positions and repeats of the current page. Example: moving from
        // page 1 to page 3 disables dot 3 and re-enables dot 1. Because 3 is the last of the four
        // pages, it also shows the login entry, which any other page hides.
        if (position >= 0 && position <= guideImages.length - 1 && currentPage != position) {
            indicators[position].setEnabled(false);
            indicators[currentPage].setEnabled(true);
            currentPage = position;
            if (position == 3) {
                loginLayout.setVisibility(View.VISIBLE);
            } else {
                loginLayout.setVisibility(View.GONE);
            }

        }
    }
}
