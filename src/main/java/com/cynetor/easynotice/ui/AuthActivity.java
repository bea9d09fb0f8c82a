/*
 * Shows three review pages in a ViewPager, with three check boxes acting as tabs: page 0 for
 * members, 1 for the last-dept page and 2 for organizations. A check change moves the pager, and a
 * page selection recolors the tab labels, so either input keeps the two in step. An underline view
 * follows the pager's scroll offset. PageInfo events from EventBus reload the member or
 * organization fragment and show or hide each tab's red badge. The subscription starts in
 * initTitleBar, which onCreate calls after setting the content view, and ends in onDestroy.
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
import com.cynetor.easynotice.event.PageInfo;
import com.cynetor.easynotice.utils.DensityUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核页面
 */
public class AuthActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * One third of the screen width; it sets both the underline's width and the x step per page.
     */
    private int pageWidth;
    private View topLine;

    private CheckBox memberCb;
    private CheckBox organizationCb;
    private CheckBox lastDeptCb;
    private ViewPager viewPager;
    private TextView memberRedTv;
    private TextView organizationRedTv;
    private TextView lastDeptTv;
    private LinearLayout lastDeptLayout;

    private MemberFragment memberFragment;
    private OrganizationListFragment organizationFragment;
    private LastDeptFragment lastDeptFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Moves the underline to page index times pageWidth plus the pixel offset, using a
     * zero-duration animation so it jumps there. For example, with pageWidth 360 and half-way past
     * page 1, x is 360 + 180 = 540.
     */
    private void moveTopLine(int index, float offset) {
        float x = topLine.getTranslationX();
        float x2 = (pageWidth * index + offset);
        ObjectAnimator animator = ObjectAnimator.ofFloat(topLine, "translationX", x, x2);
        animator.setDuration(0);
        animator.start();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("审核");
        int screenWidth = DensityUtils.getScreenWidth(context);
        pageWidth = screenWidth / 3;

        // Registered here, so onEventMainThread receives events only after initTitleBar has run.
        EventBus.getDefault().register(this);

        topLine = findViewById(R.id.auth_top_line);
        memberCb = (CheckBox) findViewById(R.id.member_cb);
        organizationCb = (CheckBox) findViewById(R.id.organization_cb);

        lastDeptLayout = (LinearLayout)findViewById(R.id.last_dept_ll);
        lastDeptLayout.setVisibility(View.VISIBLE);
        lastDeptCb = (CheckBox) findViewById(R.id.last_dept_cb);

        memberCb.setText("成员审核");
        organizationCb.setText("单位审核");
        lastDeptCb.setText("对口部门审核");
        viewPager = (ViewPager) findViewById(R.id.auth_vp);
        memberRedTv = (TextView) findViewById(R.id.member_red_tv);
        organizationRedTv = (TextView) findViewById(R.id.organization_red_tv);
        lastDeptTv = (TextView) findViewById(R.id.last_dept_tv);
        // The underline is one third of the screen wide and 3 dp tall, converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 3), DensityUtils.dpToPx(context, 3.0F));
        topLine.setLayoutParams(params);
        memberCb.setOnCheckedChangeListener(this);
        organizationCb.setOnCheckedChangeListener(this);
        lastDeptCb.setOnCheckedChangeListener(this);

        List<Fragment> fragments = new ArrayList<>();
        memberFragment = new MemberFragment();
        organizationFragment = new OrganizationListFragment();
        lastDeptFragment = new LastDeptFragment();

        // The page order is member, last dept, organization, so indices 0, 1 and 2 map to
        // memberCb, lastDeptCb and organizationCb in onPageSelected and onCheckedChanged.
        fragments.add(memberFragment);
        fragments.add(lastDeptFragment);
        fragments.add(organizationFragment);
        viewPager.setCurrentItem(0);

        FragmentListAdapter listAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(listAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 is the left page index and arg1 the fraction scrolled past it, turned into
                // pixels for moveTopLine.
                moveTopLine(arg0, pageWidth * arg1);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {

                if (arg0 == 1) {
                    selectLastDeptTab();
                } else if (arg0 == 0) {
                    selectMemberTab();
                } else if (arg0 == 2) {
                    selectOrganizationTab();
                }
            }
        });
    }

    /**
     * Highlights the member label and greys the other two; the two select methods below do the
     * same for their own tab.
     */
    private void selectMemberTab() {
        organizationCb.setTextColor(getResources().getColor(R.color.hint_text_font));
        lastDeptCb.setTextColor(getResources().getColor(R.color.hint_text_font));
        memberCb.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
    }

    private void selectOrganizationTab() {
        memberCb.setTextColor(getResources().getColor(R.color.hint_text_font));
        lastDeptCb.setTextColor(getResources().getColor(R.color.hint_text_font));
        organizationCb.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
    }

    private void selectLastDeptTab() {
        memberCb.setTextColor(getResources().getColor(R.color.hint_text_font));
        organizationCb.setTextColor(getResources().getColor(R.color.hint_text_font));
        lastDeptCb.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
    }

    // Called on the main thread when a PageInfo event is posted
    public void onEventMainThread(PageInfo event) {

        // total picks the tab: 1 for members, 2 for organizations, 3 for last dept. With enabled
        // set, total 1 or 2 reloads that fragment from page 1, while total 3 only changes its
        // badge. For example, total 2 with count 0 and enabled reloads the organizations and hides
        // their badge.
        if (event.getTotal() == 1 && event.isEnabled()) {
            memberFragment.refresh(1);
        }

        if (event.getTotal() == 2 && event.isEnabled()) {
            organizationFragment.loadOrganizations(1);

        }

        // A positive count shows the tab's red badge; zero or less hides it.
        if (event.getTotal() == 1) {
            if (event.getCount() > 0) {
                memberRedTv.setVisibility(View.VISIBLE);
            } else {
                memberRedTv.setVisibility(View.GONE);
            }
        } else if (event.getTotal() == 2) {
            if (event.getCount() > 0) {
                organizationRedTv.setVisibility(View.VISIBLE);
            } else {
                organizationRedTv.setVisibility(View.GONE);
            }
        } else if (event.getTotal() == 3) {
            if (event.getCount() > 0) {
                lastDeptTv.setVisibility(View.VISIBLE);
            } else {
                lastDeptTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for both checking and unchecking, since isChecked is not read; the page change also
        // fires onPageSelected, which sets the same colors again.
        if (buttonView.getId() == R.id.member_cb) {
            viewPager.setCurrentItem(0);
            selectMemberTab();
        } else if (buttonView.getId() == R.id.organization_cb) {
            viewPager.setCurrentItem(2);
            selectOrganizationTab();
        } else if (buttonView.getId() == R.id.last_dept_cb) {
            viewPager.setCurrentItem(1);
            selectLastDeptTab();

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, PageInfo events no longer reach the finished screen.
        EventBus.getDefault().unregister(this);
    }
}
