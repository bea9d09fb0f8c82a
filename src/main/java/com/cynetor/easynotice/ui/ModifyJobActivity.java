/*
 * Lets the user edit their job text, prefilled from the "job" extra, and saves it through
 * UserFieldUpdater when the title bar's right text button is tapped. initTitleBar runs from
 * onCreate after the layout is set. Besides the title bar, it finds the edit box and creates the
 * loading dialog that the save passes on.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.utils.UserFieldUpdater;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;

/**
 * 修改职位界面
 */
public class ModifyJobActivity extends BaseActivity {

	private LoadingDialogHelper loadingDialog;
	private EditText jobEditText;
	private String job;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_job);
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
		titleBar.setTitle(getString(R.string.modify_job_title));
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		titleBar.setRightText(R.string.title_right_save);

		job = getIntent().getStringExtra("job");

		jobEditText = (EditText) findViewById(R.id.modify_job_et);
		jobEditText.setText(job);

		loadingDialog = LoadingDialogHelper.newInstance();

	}


	/**
	 * 该活动Activity所有的点击事件
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.right_layout:
				// 右边的保存按钮事件
				String job1 =jobEditText.getText().toString();

				// Empty input shows a toast and sends nothing. Otherwise the untrimmed text is
				// sent under field code "5".
				if (StringUtils.isEmpty(job1)){
					ToastUtils.showShort(context,"职务不能为空");
				} else {

					UserFieldUpdater.update("5", job1,loadingDialog,context,true);

				}

				break;
			default:
				break;
		}

	}

}
