/*
 * Shows a notice's unconfirmed and confirmed receivers as two swipeable fragment pages, with
 * check-box tabs and a sliding underline indicator. onCreate reads the receiver id, type string
 * and int type from the intent. initTitleBar then builds both fragments from those values, wires
 * the pager and tabs, and registers for EventBus; onDestroy unregisters. Swiping the pager
 * recolors the tabs and moves the indicator, and tapping a tab moves the pager. Size events update
 * the counts shown in the tab labels, and the urge-all button forwards its click to the
 * unconfirmed fragment's static instance.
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
 * 查看通知接收人详情
 */
public class ViewNoticeReceiverDetailsActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Class-wide value copied into both fragments' argument bundle under "parameter".
     */
    public static String parameter;
    public static final String logTag = ViewNoticeReceiverDetailsActivity.class.getName();
    private LinearLayout countResultLayout;

    /**
     * Stays -1 when the intent has no "parameter" extra.
     */
    Long receiverId = -1l;
    String receiverType;
    int type = 0;
    private ViewPager viewPager;
    private CheckBox unconfirmCheckBox;
    private CheckBox confirmCheckBox;
    private CheckBox countResultCheckBox;

    private View authTopLine;
    /**
     * Half the screen width, one tab per page.
     */
    private int tabWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.actvity_view_receiver_details);
        super.onCreate(savedInstanceState);

        // These must be read before initTitleBar, because both fragments take them in their
        // constructors.
        receiverId = getIntent().getLongExtra("parameter", -1);
        receiverType = getIntent().getStringExtra("receiverType");
        type = getIntent().getIntExtra("type", 0);
        initTitleBar();
        bindUrgeButton();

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
        this.finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // 设置Title内容
        titleBar.setTitle("通知人详情");
        EventBus.getDefault().register(this);
        // E.g. a 1080 px wide screen gives 540 px per tab.
        tabWidth = DensityUtils.getScreenWidth(this.context) / 2;
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        UnconfirmListFragment unconfirmFragment = new UnconfirmListFragment(receiverId, receiverType, type);
        // The same Bundle object is set as the arguments of both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        bundle.putString("receiverType", receiverType);
        bundle.putInt("type", type);
        unconfirmFragment.setArguments(bundle);
        ConfirmedReceiverFragment confirmedFragment = new ConfirmedReceiverFragment(receiverId, receiverType, type);
        confirmedFragment.setArguments(bundle);

        // List order fixes the page indexes, 0 for unconfirmed and 1 for confirmed, which
        // onPageSelected and onCheckedChanged rely on.
        fragmentList.add(unconfirmFragment);
        fragmentList.add(confirmedFragment);

        authTopLine = findViewById(R.id.auth_top_line);
        unconfirmCheckBox = (CheckBox) this.findViewById(R.id.receiver_unconfirm_cb);
        confirmCheckBox = (CheckBox) this.findViewById(R.id.receiver_confirm_cb);
        countResultLayout = (LinearLayout) findViewById(R.id.receiver_count_result_ll);
        countResultCheckBox = (CheckBox) findViewById(R.id.receiver_count_result_cb);
        viewPager = (ViewPager) findViewById(R.id.receiver_detail_vp);
        unconfirmCheckBox.setOnCheckedChangeListener(this);
        confirmCheckBox.setOnCheckedChangeListener(this);

        // 设置指示器宽度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, DensityUtils.dip2px(this.context, 3));
        authTopLine.setLayoutParams(lp);

        FragmentListAdapter adapter = new FragmentListAdapter(
                getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {// 滑动  切换界面
                if (arg0 == 1) {
                    selectConfirmTab();
                } else if (arg0 == 0) {
                    selectUnconfirmTab();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The fractional offset is scaled to pixels so the indicator follows the swipe
                // continuously.
                moveIndicator(position, positionOffset * tabWidth);// 指示器移动
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void moveIndicator(int position, float translatX) {
        float start = authTopLine.getTranslationX();
        // E.g. tabWidth 540 at position 0 with offset 0.5 gives 270; fully on page 1 gives 540.
        float end = tabWidth * position + translatX;
        ObjectAnimator oa = ObjectAnimator.ofFloat(authTopLine, "translationX", start, end);
        // Zero duration makes each scroll callback set the position at once rather than animate.
        oa.setDuration(0); // 设置时间
        oa.start();// 开始播放动画
    }


    private void selectUnconfirmTab() {
        confirmCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
        unconfirmCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
    }


    private void selectConfirmTab() {
        unconfirmCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
        confirmCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
    }

    protected void bindUrgeButton() {

        // Only the urge-all button is bound to this activity's click listener here.
        findViewById(R.id.btn_urge_all).setOnClickListener(this);
    }

    public void onUnconfirmRefresh() {
    }

    public void onConfirmRefresh() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cc:
                Intent intent = new Intent(this, SelectReceiverActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_urge_all:
                // Relies on UnconfirmListFragment's static instance being set by the time the
                // button is tapped.
                UnconfirmListFragment.instance.onClick(v);
                break;

            default:
                break;
        }
    }

    /**
     * EventBus 事件：更新未确认/已确认人数
     */
    public void onEventMainThread(Size s) {
        // Width selects the tab (1 unconfirmed, 2 confirmed) and height is the count, e.g. width 1
        // and height 7 label the first tab "未确认(7)"; other widths are ignored.
        if (s.getWidth() == 1) {
            unconfirmCheckBox.setText("未确认(" + s.getHeight() + ")");
        } else if (s.getWidth() == 2) {
            confirmCheckBox.setText("已确认(" + s.getHeight() + ")");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    // Fragment切换
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Runs on both checking and unchecking, since isChecked is not read; changing the page
        // also fires onPageSelected, which recolors the same tab again.
        if (buttonView.getId() == R.id.receiver_unconfirm_cb) {
            viewPager.setCurrentItem(0);
            selectUnconfirmTab();
        } else if (buttonView.getId() == R.id.receiver_confirm_cb) {
            viewPager.setCurrentItem(1);
            selectConfirmTab();
        }


    }
}
