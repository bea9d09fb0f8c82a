// Stand-in for the EaseUI class com.easemob.easeui.ui.EaseBaseActivity: the support FragmentActivity every
// screen of the app extends (through ui.BaseActivity).
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class EaseBaseActivity extends FragmentActivity {

	/** The title bar's back button (android:onClick="back"). */
	public void back(View view) {
		finish();
	}
}
