package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cynetor.easynotice.utils.PrefsManager;

/**
 * The launcher: the first run goes to the guide, which records RUN_COUNT when it is left;
 * later runs go to the login screen, which goes on to the main screen when a session is stored.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RUN_COUNT 0 means the guide has not yet been left on this install.
		if (PrefsManager.getIntPref(this, "RUN_COUNT") == 0) {
			startActivity(new Intent(this, GuideActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		// Finished so that Back on the next screen does not return here.
		finish();
	}
}
