/*
 * Shows a swipeable gallery of images whose URL arrays and starting index come from the launching
 * intent, with a text indicator of the current and total page. onCreate reads the extras before
 * inflating the layout, setupViews builds the adapter from those arrays, and setupPager then
 * attaches the page listener and moves to the start page. A page index saved in
 * onSaveInstanceState takes priority over the intent index after recreation.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.ImagePagerAdapter;
import com.cynetor.easynotice.widget.HackyViewPager;

public class ImagePagerActivity extends BaseActivity {
    private static final String STATE_POSITION_KEY = "STATE_POSITION";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    HackyViewPager pager;
    TextView indicator;
    private int position;
    private String[] imageUrls;
    private String[] imageTagUrls;
    /**
     * Kept from onCreate so setupPager, which runs after the views exist, can read the restored
     * page index.
     */
    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // Must run before setupViews, because the adapter is built from the arrays read here.
        loadExtras();
        setContentView(R.layout.activity_imagepager);
        setupViews();
        setupPager();
    }

    public void loadExtras() {
        position = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        imageUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        // getStringArrayExtra gives null when this key is absent, and that null is passed on to
        // the adapter.
        imageTagUrls = getIntent().getStringArrayExtra("image_tag_urls");
        Log.d("Cheers", position + "==========" + imageUrls.length);
    }

    public void setupViews() {
        indicator = (TextView) findViewById(R.id.indicator);
        pager = (HackyViewPager) findViewById(R.id.hvp_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls, imageTagUrls);
        pager.setAdapter(adapter);
        // Starts at page 1 because setCurrentItem(0) on a pager already at 0 does not fire
        // onPageSelected, so this text would otherwise never be set.
        String text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
    }

    public void setupPager() {
        // 翻页时更新页码指示
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pPosition) {
                // pPosition is zero-based, so the third of five pages shows 3 and 5.
                String text = getString(R.string.viewpager_indicator, pPosition + 1, pager.getAdapter()
                        .getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int pState) {
            }
        });

        if (savedState != null) {
            position = savedState.getInt(STATE_POSITION_KEY);

        }

        // Runs after the listener is attached, so a non-zero start such as index 2 fires
        // onPageSelected and the indicator updates.
        pager.setCurrentItem(position);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION_KEY, pager.getCurrentItem());
    }
}
