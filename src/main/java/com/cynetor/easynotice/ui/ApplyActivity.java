/*
 * Two-page screen for member applications and unit applications, held in a ViewPager with an
 * underline indicator under two CheckBoxes used as tab headers. Checking a box switches the page
 * and recolours the labels; swiping moves the indicator and recolours the same way. initView
 * registers the activity with EventBus and onDestroy unregisters it, so BadgeEvents received in
 * between refresh a page or show and hide the red dots.
 */
package com.cynetor.easynotice.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.FragmentListAdapter;
import com.cynetor.easynotice.event.BadgeEvent;
import com.cynetor.easynotice.utils.DensityUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ApplyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    Context context;
    private TextView deptRedDot;
    private TextView memberRedDot;
    /**
     * Half the screen width, which is one tab's width and the indicator's shift per page.
     */
    private int pageOffsetWidth;
    private View topLine;
    private MemberApplyFragment memberFragment;
    private DeptApplyFragment deptFragment;
    private CheckBox memberCheckBox;
    private CheckBox deptCheckBox;
    private ViewPager viewPager;
    private LinearLayout lastDeptLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        context = ApplyActivity.this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        super.initView();


        titleBar.setTitle("申请");
        int screenWidth = DensityUtils.getScreenWidth(context);
        // For example, a 1080 px screen gives 540 px per tab.
        pageOffsetWidth = screenWidth / 2;

        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while the activity is alive.
        EventBus.getDefault().register(this);

        topLine = findViewById(R.id.auth_top_line);
        memberCheckBox = (CheckBox) findViewById(R.id.member_cb);
        lastDeptLayout = (LinearLayout) findViewById(R.id.last_dept_ll);
        lastDeptLayout.setVisibility(View.VISIBLE);
        deptCheckBox = (CheckBox) findViewById(R.id.last_dept_cb);

        memberCheckBox.setText("成员申请");
        deptCheckBox.setText("单位申请");


        viewPager = (ViewPager) findViewById(R.id.auth_vp);

        memberRedDot = (TextView) findViewById(R.id.member_red_tv);
        deptRedDot = (TextView) findViewById(R.id.last_dept_tv);


        // The indicator is one tab wide and 3 dp tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 2, DensityUtils.dp2px(context, 3.0f));

        topLine.setLayoutParams(layoutParams);

        memberCheckBox.setOnCheckedChangeListener(ApplyActivity.this);
        deptCheckBox.setOnCheckedChangeListener(ApplyActivity.this);

        memberFragment = new MemberApplyFragment();
        deptFragment = new DeptApplyFragment();

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(memberFragment);
        fragments.add(deptFragment);

        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments retained, so events can call
        // refresh on either.
        viewPager.setOffscreenPageLimit(2);

        FragmentListAdapter fragmentTabAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentTabAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // offset is the scroll fraction between pages, turned into pixels here. Position 0
                // with offset 0.5 passes 270 on a 1080 px screen, and moveIndicator adds 540 × 0
                // to that.
                moveIndicator(position, offset * pageOffsetWidth);
            }

            @Override
            public void onPageSelected(int position) {

                // Page 1 highlights the unit tab and page 0 highlights the member tab, matching
                // the order the fragments were added.
                if (position == 1) {
                    highlightDeptTab();
                } else if (position == 0) {
                    highlightMemberTab();


                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
    }

    private void highlightMemberTab() {
        deptCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));

        memberCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
    }

    /**
     * Sets both labels to the hint colour.
     */
    private void resetTabColors() {


        memberCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));

        deptCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));

    }

    private void highlightDeptTab() {
        memberCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));

        deptCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));

    }

    /**
     * A zero-duration animator jumps translationX straight to endX. Position 1 with offset 0 gives
     * 540 on a 1080 px screen, placing the indicator under the second tab.
     */
    private void moveIndicator(int position, float positionOffset) {
        float startX = topLine.getTranslationX();
        float endX = pageOffsetWidth * position + positionOffset;

        ObjectAnimator animator = ObjectAnimator.ofFloat(topLine, "translationX", startX, endX);
        animator.setDuration(0);
        animator.start();
    }

    /**
     * 根据事件刷新列表或更新红点
     *
     * @param badgeEvent
     */
    public void onEventMainThread(BadgeEvent badgeEvent) {
        // Type 1 or 2 with visible set refreshes the member or unit page. Type 1 without visible
        // shows or hides the member dot by count. Type 3, whatever its visible flag, shows or
        // hides the unit dot.
        if (badgeEvent.getType() == 1 && badgeEvent.isVisible()) {
            memberFragment.refresh();
        }

        if (badgeEvent.getType() == 2 && badgeEvent.isVisible()) {
            deptFragment.refresh();
        }

        if (badgeEvent.getType() == 1 && !badgeEvent.isVisible()) {
            if (badgeEvent.getCount() > 0)
                memberRedDot.setVisibility(View.VISIBLE);
            else memberRedDot.setVisibility(View.GONE);

        } else if (badgeEvent.getType() == 3) {
            if (badgeEvent.getCount() > 0)
                deptRedDot.setVisibility(View.VISIBLE);
            else deptRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Runs on both check and uncheck, since isChecked is ignored, so either change moves to
        // that box's page.
        if (buttonView.getId() == R.id.member_cb) {
            viewPager.setCurrentItem(0);
            highlightMemberTab();
        } else if (buttonView.getId() == R.id.last_dept_cb) {

            viewPager.setCurrentItem(1);
            highlightDeptTab();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
