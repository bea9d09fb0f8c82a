/*
 * Base fragment that keeps the attaching Activity as context for subclasses and has an empty click
 * handler they override to receive clicks.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 各页签 Fragment 的基类: 保存所在的 Context, 点击事件由子类处理
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
