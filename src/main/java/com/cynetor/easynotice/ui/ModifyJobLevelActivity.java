/*
 * Lets the user pick one of four job levels, shown as checkbox rows, and either returns the level
 * to the caller or saves it. The "comein" extra selects the mode. From EditMemberActivity, a row
 * tap returns the level at once with result code 3. From UserInfoActivity, taps only move the
 * check and the save button sends the level through UserFieldUpdater. initTitleBar reads the
 * extras, finds the views, preselects a row and registers this activity as the row click listener.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.UserFieldUpdater;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;

/**
 * 修改职务级别
 */
public class ModifyJobLevelActivity extends BaseActivity {

	/**
	 * Caller name from the "comein" extra, compared against two literal names. When it is null or
	 * matches neither, no title-bar visibility is set, row taps only move the check, and save
	 * sends nothing.
	 */
	private String comeFrom;

	private String jobLevel;
	private LoadingDialogHelper loadingDialog;

	private RelativeLayout noLevelLayout;
	private RelativeLayout zLayout;
	private RelativeLayout fLayout;
	private RelativeLayout otherLayout;
	private CheckBox noCheckBox;
	private CheckBox zCheckBox;
	private CheckBox fCheckBox;
	private CheckBox otherCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_job_level);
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

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		jobLevel = getIntent().getStringExtra("jobLevel");
		comeFrom=getIntent().getStringExtra("comein");

		titleBar.setTitle(getString(R.string.modify_job_level_title));

		if ("EditMemberActivity".equals(comeFrom)){
			setRightIvVisibility(View.GONE);
			setRightTvVisibility(View.GONE);

		}else if ("UserInfoActivity".equals(comeFrom)){
			setRightIvVisibility(View.GONE);
			setRightTvVisibility(View.VISIBLE);
			titleBar.setRightText(R.string.title_right_save);

		}



		noLevelLayout = (RelativeLayout) findViewById(R.id.modify_job_level_no_rl);
		noCheckBox = (CheckBox) findViewById(R.id.modify_job_level_no_cb);
		zLayout = (RelativeLayout) findViewById(R.id.modify_job_level_z_rl);
		zCheckBox = (CheckBox) findViewById(R.id.modify_job_level_z_cb);
		fLayout = (RelativeLayout) findViewById(R.id.modify_job_level_f_rl);
		fCheckBox = (CheckBox) findViewById(R.id.modify_job_level_f_cb);
		otherLayout = (RelativeLayout) findViewById(R.id.modify_job_level_other_rl);
		otherCheckBox = (CheckBox) findViewById(R.id.modify_job_level_other_cb);

		// Maps the current level label to a row. Null or any unrecognised label falls back to the
		// first row.
		if ("成员".equals(jobLevel)) {
			noCheckBox.setChecked(true);
		} else if ("负责人 正".equals(jobLevel)) {
			zCheckBox.setChecked(true);
		} else if ("负责人 副".equals(jobLevel)) {
			fCheckBox.setChecked(true);
		} else if ("其他领导".equals(jobLevel)) {
			otherCheckBox.setChecked(true);
		} else {
			noCheckBox.setChecked(true);
		}

		noLevelLayout.setOnClickListener(this);
		zLayout.setOnClickListener(this);
		fLayout.setOnClickListener(this);
		otherLayout.setOnClickListener(this);

		loadingDialog = LoadingDialogHelper.newInstance();

	}

	/**
	 * 该活动Activity所有的点击事件
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.modify_job_level_no_rl:

				// Each row case checks its own box and clears the other three, keeping the four
				// boxes mutually exclusive by hand.
				noCheckBox.setChecked(true);
				zCheckBox.setChecked(false);
				fCheckBox.setChecked(false);
				otherCheckBox.setChecked(false);

				if ("EditMemberActivity".equals(comeFrom)){
					Intent intent = new Intent();
					// Levels are returned as 0 to 3 in row order: this row 0, the z row 1, the f
					// row 2, the other row 3. Save sends the same numbers.
					intent.putExtra("level",0);
					setResult(3,intent);
					finish();
				}

				break;
			case R.id.modify_job_level_z_rl:
				noCheckBox.setChecked(false);
				zCheckBox.setChecked(true);
				fCheckBox.setChecked(false);
				otherCheckBox.setChecked(false);

				if ("EditMemberActivity".equals(comeFrom)){
					Intent intent = new Intent();
					intent.putExtra("level",1);
					setResult(3,intent);
					finish();
				}

				break;
			case R.id.modify_job_level_f_rl:
				noCheckBox.setChecked(false);
				zCheckBox.setChecked(false);
				fCheckBox.setChecked(true);
				otherCheckBox.setChecked(false);

				if ("EditMemberActivity".equals(comeFrom)){
					Intent intent = new Intent();
					intent.putExtra("level",2);
					setResult(3,intent);
					finish();
				}

				break;
			case R.id.modify_job_level_other_rl:
				noCheckBox.setChecked(false);
				zCheckBox.setChecked(false);
				fCheckBox.setChecked(false);
				otherCheckBox.setChecked(true);

				if ("EditMemberActivity".equals(comeFrom)){
					Intent intent = new Intent();
					intent.putExtra("level",3);

					setResult(3,intent);
					finish();
				}

				break;
			case R.id.right_layout:
				// 右边的保存按钮事件

				if ("UserInfoActivity".equals(comeFrom)){

					if (noCheckBox.isChecked()){
						UserFieldUpdater.update("4", "0",loadingDialog,context,true);
					} else if (zCheckBox.isChecked()){
						UserFieldUpdater.update("4", "1",loadingDialog,context,true);
					}else if (fCheckBox.isChecked()){
						UserFieldUpdater.update("4", "2",loadingDialog,context,true);
					}else if (otherCheckBox.isChecked()){
						UserFieldUpdater.update("4", "3",loadingDialog,context,true);
					}


				}



				break;
			default:
				break;
		}

	}

}
