/*
 * Base for the app's screens. onCreate stores the instance as both context and activity, and
 * initTitleBar wires the shared title bar: back finishes the screen, and right-side clicks go to
 * onClick for subclasses to handle. Each resume and pause is reported to MobclickAgent, and each
 * resume records the screen on the application. The title bar helpers need initTitleBar first,
 * because titleBar stays null until then.
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.widget.EaseTitleBar;
import com.cynetor.easynotice.R;
import com.umeng.analytics.MobclickAgent;

/**
 * BaseActivity in the application
 */
public class BaseActivity extends EaseBaseActivity implements View.OnClickListener{
	
	public Context context;

	/** The same object as context, for screens that need it typed as an Activity. */
	protected android.app.Activity activity;
	
	protected EaseTitleBar titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
		activity=this;
	}
	
	/**
     * 初始化标题栏
     */
	protected void initTitleBar() {
		// Needs R.id.title_bar in the current layout, so setContentView must come before this
		// call.
		titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.app_back_icon);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});

		// Right-side clicks reach onClick, which does nothing here and is overridden by
		// subclasses.
		titleBar.setRightLayoutClickListener(this);
		titleBar.setBackgroundColor(getResources().getColor(R.color.white));
		titleBar.setTitleColor(getResources().getColor(R.color.login_title_text));
	}


	/**
	 * 初始化界面：子类先调用它找到并设置好标题栏
	 */
	protected void initView() {
		initTitleBar();
	}

	protected void initViews() {
		// A subclass that overrides this without calling super must call initTitleBar itself.
		initTitleBar();
	}

	protected void setLeftVisibility(int visibility){
		titleBar.setLeftLayoutVisibility(visibility);
	}
	protected void setRightVisibility(int visibility){
		titleBar.setRightLayoutVisibility(visibility);
	}

	/**
	 * 下拉刷新，需要刷新的子类覆盖它
	 */
	public void onRefresh() {
	}

	protected void setRightTvVisibility(int visibility){
		titleBar.setRightTvVisibility(visibility);
	}
	protected void setRightIvVisibility(int visibility){
		titleBar.setRightIvVisibility(visibility);
	}
	protected void setRightText(int ok) {
		titleBar.setRightText(ok);
	}

	public void onReady() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so each visible period is reported as a
		// start and an end.
		MobclickAgent.onResume(this);
		com.cynetor.easynotice.DemoApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {

	}
	
}
