// Stand-in for the EaseUI class com.easemob.easeui.ui.EaseBaseFragment: a support Fragment with a title bar
// (view id title_bar) that sets itself up once its activity is created.
package com.easemob.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.easemob.easeui.R;
import com.easemob.easeui.widget.EaseTitleBar;

public abstract class EaseBaseFragment extends Fragment {
	protected EaseTitleBar titleBar;
	protected InputMethodManager inputMethodManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		titleBar = (EaseTitleBar) getView().findViewById(R.id.title_bar);
		initView();
		setUpView();
	}

	protected void hideSoftKeyboard() {
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/** Finds the views. */
	protected abstract void initView();

	/** Fills the views and sets their listeners. */
	protected abstract void setUpView();
}
