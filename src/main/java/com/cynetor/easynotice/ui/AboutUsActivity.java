/*
 * Builds the About screen after BaseActivity sets up the title bar. It shows a red marker when
 * UserProfileFragment.hasNewVersion is set, and it displays the installed version name. The update
 * row passes the installed versionCode to AppUpdateManager to check for a newer build. The advice
 * row copies the text of about_advice_qq_tv to the clipboard.
 */
package com.cynetor.easynotice.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.easynotice.R;

import org.brisarex.widget.upgrade.http.AppUpdateManager;

public class AboutUsActivity extends BaseActivity {

	private TextView redCircleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus2);
		initTitleBar();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle(getString(R.string.about_title));
		
		redCircleView = (TextView) findViewById(R.id.setting_red_circle_tv);
		// The flag is read once, when the title bar is built, so a change made while this screen
		// is open is not shown.
		if (UserProfileFragment.hasNewVersion)
			redCircleView.setVisibility(View.VISIBLE);
		else
			redCircleView.setVisibility(View.GONE);
		
		// Created once and captured by the click listener, so repeated taps reuse the same
		// manager.
		final AppUpdateManager appUpdateManager = new AppUpdateManager(context);
		findViewById(R.id.about_update_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
					appUpdateManager.checkUpdate(pi.versionCode, true, true);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		// Produces a label such as "for android v2.3"; if the package cannot be found, the label
		// is left as the layout defines it.
		try {
			((TextView) findViewById(R.id.about_version_tv))
					.setText("for android v" + getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(AboutUsActivity.class.getCanonicalName(), "", e);
		}
		
		findViewById(R.id.about_advice_rl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This uses the older android.text.ClipboardManager, whose setText replaces the
				// whole clipboard content.
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(((TextView)findViewById(R.id.about_advice_qq_tv)).getText().toString());
				Toast.makeText(getApplicationContext(), "内容已复制到剪切板", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
