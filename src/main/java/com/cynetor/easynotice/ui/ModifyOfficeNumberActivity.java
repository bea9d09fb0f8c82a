/*
 * Edits the office phone number, prefilled from the "officeNum" extra, and saves the trimmed text
 * through UserFieldUpdater under field code "8" when the save button is tapped.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.NumberUtil;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.UserFieldUpdater;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;

/**
 * 修改办公室电话界面
 */
public class ModifyOfficeNumberActivity extends BaseActivity {

	private EditText officeNumberEditText;
	private String officeNumber;
	private LoadingDialogHelper loadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_office_number);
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
		titleBar.setTitle(getString(R.string.modify_office_phone_title));
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		titleBar.setRightText(R.string.title_right_save);

		// May be null when the extra is absent; setText then leaves the box empty.
		officeNumber = getIntent().getStringExtra("officeNum");


		officeNumberEditText = (EditText) findViewById(R.id.modify_office_phone_et);
		officeNumberEditText.setText(officeNumber);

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

				String ofNumber =officeNumberEditText.getText().toString().trim();

				// An empty entry skips validation and is still sent, so saving an empty box sends
				// an empty value. A non-empty entry must pass NumberUtil.isValid and then the
				// special-character check, and a failure only shows a toast.
				if (!TextUtils.isEmpty(ofNumber)){

					if (!NumberUtil.isValid(ofNumber)){
						Toast.makeText(context, "办公室电话输入不正确!", Toast.LENGTH_SHORT).show();

					}else 	if (StringUtils.containsSpecialChar(ofNumber)){
						Toast.makeText(context, "办公室电话不能有特殊字符!", Toast.LENGTH_SHORT).show();

					} else {
						UserFieldUpdater.update("8", ofNumber,loadingDialog,context,true);
					}

				} else {

					UserFieldUpdater.update("8", ofNumber,loadingDialog,context,true);
				}

				break;
			default:
				break;
		}

	}

}
