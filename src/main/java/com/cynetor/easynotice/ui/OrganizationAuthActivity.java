/*
 * Lets the user pick one of three organization permission levels and returns it to the calling
 * screen. The incoming "auth" extra pre-checks the matching box (0 common, 1 admin, 2 send).
 * Tapping the send or common row checks only its box and finishes at once, with result code 1 and
 * the chosen value in "auth". Choosing admin first asks for confirmation, because it hands over
 * the current user's admin role, and returns value 1 only after OK.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.widget.dialog.CommonDialog;

public class OrganizationAuthActivity extends BaseActivity {

	private RelativeLayout adminLayout;
	private CheckBox adminCheckBox;
	private RelativeLayout sendLayout;
	private CheckBox sendCheckBox;
	private RelativeLayout commonLayout;
	private CheckBox commonCheckBox;
	/**
	 * Level passed in by the caller; it is -1 when the extra is missing, which leaves every box
	 * unchecked.
	 */
	private int auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_auth);
		initTitleBar();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle("单位权限");

		adminLayout = (RelativeLayout) findViewById(R.id.org_auth_admin_rl);
		adminCheckBox = (CheckBox) findViewById(R.id.org_auth_admin_cb);
		sendLayout = (RelativeLayout) findViewById(R.id.org_auth_send_rl);
		sendCheckBox = (CheckBox) findViewById(R.id.org_auth_send_cb);
		commonLayout = (RelativeLayout) findViewById(R.id.org_auth_common_rl);
		commonCheckBox = (CheckBox) findViewById(R.id.org_auth_common_cb);

		adminLayout.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		commonLayout.setOnClickListener(this);

		auth = getIntent().getIntExtra("auth", -1);
		if (auth == 0) {
			commonCheckBox.setChecked(true);

		} else if (auth == 1) {
			adminCheckBox.setChecked(true);
		} else if (auth == 2) {
			sendCheckBox.setChecked(true);
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// Each case resets the other two boxes by hand so that exactly one shows as checked when
		// the screen closes.
		case R.id.org_auth_admin_rl:
			adminCheckBox.setChecked(true);
			sendCheckBox.setChecked(false);
			commonCheckBox.setChecked(false);
			final CommonDialog cd = new CommonDialog(context).build();
			cd.setTitleVisibility(View.VISIBLE);
			cd.setContentVisibility(View.VISIBLE);
			cd.setTitleText("确定转让管理权限？");
			cd.setContentText("设置此人为管理员后，你将不再是此机构的管理员");
			// Only the OK button returns a result; cancel just closes the dialog, and the activity
			// stays open with the admin box checked.
			cd.setCallback(new CommonDialog.CommonDialogCallback() {
				@Override
				public void onOkClick() {
					Intent intent = new Intent();
					intent.putExtra("auth", 1);
					setResult(1, intent);
					finish();
				}

				@Override
				public void cancel() {
				}

			});
			cd.show();

			break;
		case R.id.org_auth_send_rl:
			adminCheckBox.setChecked(false);
			sendCheckBox.setChecked(true);
			commonCheckBox.setChecked(false);
			Intent intent = new Intent();
			intent.putExtra("auth", 2);
			setResult(1, intent);
			finish();
			break;
		case R.id.org_auth_common_rl:
			adminCheckBox.setChecked(false);
			sendCheckBox.setChecked(false);
			commonCheckBox.setChecked(true);
			Intent intent2 = new Intent();
			intent2.putExtra("auth", 0);
			setResult(1, intent2);
			finish();
			break;
		default:
			break;
		}

	}
}
