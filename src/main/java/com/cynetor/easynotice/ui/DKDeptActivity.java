/*
 * Shows two pages of counterpart departments for one organization in a ViewPager: subordinate on
 * page 0 and superior on page 1. Two check boxes act as tabs, and a line beneath them marks the
 * current page. Both fragments are built with the organId string from the launching intent.
 * Scrolling moves the line to follow the pages, selecting a page recolors the tab labels, and a
 * change on a check box moves the pager to its page, so the three listeners keep the tabs, line
 * and pages in step.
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

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.adapter.FragmentListAdapter;
import com.cynetor.easynotice.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class DKDeptActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	// 下级对口部门
	private CheckBox memberCheckBox;
	// 上级对口部门
	private CheckBox organCheckBox;
	private View indicatorLine;
	private ViewPager viewPager;
	// 底部线条移动偏移量
	private int indicatorStep;
	private SuperiorDeptFragment superiorFragment;
	private SubordinateDeptFragment subordinateFragment;
	private String organId;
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
	 * Places the line at position * indicatorStep + extraOffset using a zero-length animation, so
	 * it jumps rather than eases. For example, on a 1080 px screen with page 0 scrolled 40% of the
	 * way: 0 * 540 + 216 = 216 px.
	 */
	private void scrollIndicator(int position, float extraOffset) {
		float currentLineX = indicatorLine.getTranslationX();
		float targetLineX = (position * indicatorStep) + extraOffset;
		ObjectAnimator objAnimator = ObjectAnimator.ofFloat(indicatorLine, "translationX", currentLineX, targetLineX);
		objAnimator.setDuration(0);
		objAnimator.start();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle("");
		organId = getIntent().getStringExtra("organId");
		// 指示器的初始位置和长度
		int widthPixels = DensityUtils.getScreenWidth(context);
		// Integer division, so an odd width such as 1081 gives 540.
		indicatorStep = widthPixels / 2;
		indicatorLine = findViewById(R.id.auth_top_line);

		// 获取复选框
		memberCheckBox = (CheckBox) findViewById(R.id.member_cb);
		memberCheckBox.setText("下级对口部门");
		organCheckBox = (CheckBox) findViewById(R.id.organization_cb);
		organCheckBox.setText("上级对口部门");

		viewPager = (ViewPager) findViewById(R.id.auth_vp);
		// 滚动条的布局属性
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPixels / 2, DensityUtils.dip2px(context, 3.0F));
		indicatorLine.setLayoutParams(layoutParams);

		memberCheckBox.setOnCheckedChangeListener(this);
		organCheckBox.setOnCheckedChangeListener(this);

		// List order fixes the page indices (subordinate 0, superior 1), which onPageSelected and
		// onCheckedChanged both rely on.
		final List<Fragment> fragmentList = new ArrayList<Fragment>();
		subordinateFragment = new SubordinateDeptFragment(organId);
		 superiorFragment = new SuperiorDeptFragment(organId);
		fragmentList.add(subordinateFragment);
		fragmentList.add(superiorFragment);
		viewPager.setCurrentItem(0);

		FragmentListAdapter fAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(fAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffset runs from 0 to 1 between pages, so scaling it by indicatorStep
				// slides the line smoothly from one tab slot to the next.
				scrollIndicator(position, indicatorStep * positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					highlightOrganTab();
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
		organCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
		memberCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
	}

	private void highlightOrganTab() {
		memberCheckBox.setTextColor(getResources().getColor(R.color.hint_text_font));
		organCheckBox.setTextColor(getResources().getColor(R.color.login_text_blue_normal));
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isChecked is ignored, so checking or unchecking a box both select its page and recolor
		// the labels.
		if (buttonView.getId() == R.id.member_cb) {
			viewPager.setCurrentItem(0);
			highlightMemberTab();
		} else if (buttonView.getId() == R.id.organization_cb) {
			viewPager.setCurrentItem(1);
			highlightOrganTab();
		}
	}
}
