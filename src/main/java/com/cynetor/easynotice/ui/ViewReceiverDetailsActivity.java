/*
 * Shows who a questionnaire was sent to, in three swipeable pages: receivers who have not filled
 * it in, receivers who have, and a summary of the submitted results. Three check boxes act as tabs
 * over the ViewPager, and a thin indicator line under them follows the swipe. Each page fragment
 * gets the questionnaire id, receiver type and questionnaire type both through its constructor and
 * through one shared argument bundle. The two tab labels start at zero and are updated from Size
 * events posted on the EventBus, which the activity registers for while the title bar is built and
 * leaves in onDestroy.
 */
package com.cynetor.easynotice.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.FragmentListAdapter;
import com.cynetor.easynotice.event.Size;
import com.cynetor.easynotice.utils.DensityUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷发给哪些人以及结果
 */
public class ViewReceiverDetailsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = ViewReceiverDetailsActivity.class.getName();
    /**
     * Static, so one value is shared by every instance of this activity; it is copied into each
     * fragment's argument bundle under the key "parameter".
     */
    public static String parameter;
    String receiverType;
    private View authTopLine;
    private CheckBox unconfirmCheckBox;
    private CheckBox confirmCheckBox;
    private ViewPager detailViewPager;
    /**
     * Width of one tab in pixels, a third of the screen width because there are three pages; the
     * indicator line is placed in multiples of it.
     */
    private int tabWidth;
    private LinearLayout countResultLayout;
    private CheckBox countResultCheckBox;

    /**
     * 问卷id
     */
    Long parameterId = -1L;
    /**
     * 问卷类型
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.actvity_view_receiver_details);
        super.onCreate(savedInstanceState);
        // With no "parameter" extra the id stays -1, with no "type" extra the type is 0, and a
        // missing "receiverType" gives null.
        parameterId = getIntent().getLongExtra("parameter", -1);
        receiverType = getIntent().getStringExtra("receiverType");
        type = getIntent().getIntExtra("type", 0);
        initTitleBar();
        bindUrgeAllButton();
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
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setTitle("查看问卷详情");
        // Registration happens here, not in onCreate itself, so it depends on initTitleBar running
        // exactly once per instance; onDestroy undoes it.
        EventBus.getDefault().register(this);
        tabWidth = DensityUtils.getScreenWidth(context)/3;
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        //未确认
        UnconfirmListFragment unconfirmListFragment = new UnconfirmListFragment(parameterId, receiverType, type);
        // One bundle instance is handed to all three fragments, so they all receive the same five
        // values.
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        bundle.putString("receiverType", receiverType);
        bundle.putInt("type", type);
        bundle.putLong("id", parameterId);
        unconfirmListFragment.setArguments(bundle);
        //已确认
        ConfirmedReceiverFragment confirmedReceiverFragment = new ConfirmedReceiverFragment(parameterId, receiverType, type);
        confirmedReceiverFragment.setArguments(bundle);
        //提交结果汇总
        QuestionResultFragment questionResultFragment = new QuestionResultFragment(parameterId);
        questionResultFragment.setArguments(bundle);

        // The order of adding fixes the page indexes: 0 is unconfirmed, 1 is confirmed and 2 is
        // the result summary. Both onPageSelected and onCheckedChanged rely on these numbers.
        fragmentList.add(unconfirmListFragment);
        fragmentList.add(confirmedReceiverFragment);
        fragmentList.add(questionResultFragment);

        authTopLine = findViewById(R.id.auth_top_line);
        unconfirmCheckBox = (CheckBox) findViewById(R.id.receiver_unconfirm_cb);
        confirmCheckBox = (CheckBox) findViewById(R.id.receiver_confirm_cb);
        countResultLayout = (LinearLayout) findViewById(R.id.receiver_count_result_ll);
        countResultCheckBox = (CheckBox) findViewById(R.id.receiver_count_result_cb);
        detailViewPager = (ViewPager) findViewById(R.id.receiver_detail_vp);
        // Placeholder counts, shown until a Size event reports the real numbers.
        unconfirmCheckBox.setText("未填写(" + 0 + ")");
        confirmCheckBox.setText("已填写(" + 0 + ")");
        unconfirmCheckBox.setOnCheckedChangeListener(this);
        confirmCheckBox.setOnCheckedChangeListener(this);
        countResultCheckBox.setOnCheckedChangeListener(this);
        countResultLayout.setVisibility(View.VISIBLE);
        // The indicator is exactly one tab wide and 3dp high, so moving it by whole tab widths
        // lines it up under each label.
        authTopLine.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, DensityUtils.dip2px(context, 3f)));
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);
        detailViewPager.setAdapter(adapter);
        detailViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //x轴方向移动的距离
                float shift = positionOffset * tabWidth;
                // The shift is the fraction of the next page already visible, scaled to one tab
                // width.
                moveIndicator(position, shift);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    selectConfirmedTab();
                } else if (position == 0) {
                    selectUnconfirmedTab();
                } else if (position == 2){
                    selectCountResultTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Places the indicator at page index times tab width plus the partial shift. For a 1080px
     * screen, tabWidth is 360; at position 1 with offset 0.5 the shift is 180, so toX is 360 + 180
     * = 540.
     */
    private void moveIndicator(int index, float shift) {

        float fromX = authTopLine.getTranslationX();
        float toX = index * tabWidth + shift;

        ObjectAnimator animator = ObjectAnimator.ofFloat(authTopLine, "translationX", fromX, toX);
        // A zero duration makes the line jump straight to the new position, so it tracks the
        // finger frame by frame instead of lagging behind a running animation.
        animator.setDuration(0);
        animator.start();
    }

    /**
     * Each of the three select methods colours one label as active and the other two as hint text;
     * they change only colours, never the page.
     */
    private void selectUnconfirmedTab() {
        confirmCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
        unconfirmCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
        countResultCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
    }

    private void selectConfirmedTab() {
        unconfirmCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
        confirmCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
        countResultCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
    }

    private void selectCountResultTab() {
        unconfirmCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
        confirmCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
        countResultCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
    }

    protected void bindUrgeAllButton() {
        findViewById(R.id.btn_urge_all).setOnClickListener(this);
    }

    public void onRefreshReceivers() {

    }

    public void onLoadComplete() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No listener is ever set on rl_cc in this class, so this branch only runs if another
            // place routes a click here.
            case R.id.rl_cc:
                //点开抄送列表
                Intent intent = new Intent(ViewReceiverDetailsActivity.this, SelectReceiverActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_urge_all:
                // Urging is handled by the unconfirmed-list fragment through its static instance,
                // so this button only works once that fragment has been created.
                UnconfirmListFragment.instance.onClick(v);
                break;

            default:
                break;
        }

    }

    /**
     * In a Size event the width chooses the label (1 for unfilled, 2 for filled) and the height
     * carries the count; a Size with width 2 and height 5 sets the label to 已填写(5). Any other
     * width is ignored.
     */
    public void onEventMainThread(Size size) {
        //更改未填写、已填写数字
        if (size.getWidth() == 1) {
            unconfirmCheckBox.setText("未填写(" + size.getHeight() + ")");
        } else if (size.getWidth() == 2) {
            confirmCheckBox.setText("已填写(" + size.getHeight() + ")");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops Size events reaching an activity that has been destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.receiver_unconfirm_cb) {
            detailViewPager.setCurrentItem(0);
            selectUnconfirmedTab();
        } else if (buttonView.getId() == R.id.receiver_confirm_cb) {
            detailViewPager.setCurrentItem(1);
            selectConfirmedTab();
        } else if (buttonView.getId() == R.id.receiver_count_result_cb) {
            detailViewPager.setCurrentItem(2);
            selectCountResultTab();
        }
    }
}
