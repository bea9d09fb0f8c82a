/*
 * Renames or deletes one internal department whose id and current name come from the launching
 * intent. Saving checks the name (not blank, at most 40 characters, no special characters) and
 * then posts it as form fields. Deleting first asks for confirmation in a CommonDialog and then
 * sends a GET. For both requests the reply body is compared with "200", and only that reply closes
 * the screen.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.CommonDialog;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 
 * 编辑部门
 *
 */
public class EditDeptActivity extends BaseActivity {

	private EditText deptNameEditText;
	/**
	 * Id of the department being edited; 0 when the launching intent has no such extra.
	 */
	private Long deptId;
	private LoadingDialogHelper loadingDialog;
	private String deptName;
	private Button deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_dept);
		initTitleBar();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle("");
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.save);

		deptId = getIntent().getLongExtra("", 0);
		deptName = getIntent().getStringExtra("name");
		loadingDialog = new LoadingDialogHelper();

		deptNameEditText = (EditText) this.findViewById(R.id.dept_name_et);
		deleteButton = (Button) this.findViewById(R.id.delete_dept_btn);
		// The delete button's clicks go to onClick below, alongside the title bar's right area.
		deleteButton.setOnClickListener(this);

		// Pre-fills the current name; a missing "name" extra gives null, which leaves the field
		// empty.
		deptNameEditText.setText(deptName);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_layout:
			save();
			break;
		case R.id.delete_dept_btn:
			CommonDialog commonDialog = new CommonDialog(context).build();
			commonDialog.setTitleVisibility(View.VISIBLE);
			commonDialog.setContentVisibility(View.VISIBLE);
			commonDialog.setTitleText("");
			commonDialog.setContentText("删除内部机构将同时删除机构中的成员，确定要删除吗？");
			commonDialog.setCallback(new CommonDialog.CommonDialogCallback() {
				@Override
				public void onOkClick() {
					// Only the OK button deletes; cancel does nothing and leaves the dialog's own
					// dismissal to CommonDialog.
					deleteDept();
				}

				@Override
				public void cancel() {
				}
			});
			commonDialog.show();
			break;
		}
	}

	private void save() {

		// The checks run in order and stop at the first failure: blank, then more than 40
		// characters as counted by StringUtils.getCharCount, then special characters. The name is
		// sent untrimmed.
		if (!StringUtils.isNotBlank(deptNameEditText.getText().toString())) {
			ToastUtils.showShort(this, "内部机构名称不能为空!");
		} else if (StringUtils.getCharCount(deptNameEditText.getText().toString()) > 40) {
			Toast.makeText(this, "内部机构名称不超过40个字符!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.hasSpecialChar(deptNameEditText.getText().toString())) {
			Toast.makeText(this, "内部机构名称不能有特殊字符!", Toast.LENGTH_SHORT).show();
		} else {
			// Body parameters use the utf-8 charset, so non-ASCII department names are encoded as
			// UTF-8.
			RequestParams params = new RequestParams("utf-8");
			params.addBodyParameter("", "" + deptId);
			params.addBodyParameter("visibility", "0");
			params.addBodyParameter("name", deptNameEditText.getText().toString());
			params.addBodyParameter("secretType", "0");
			params.addBodyParameter("userId", "" + PrefsManager.getInstance().getId());
			// Adds the current time in milliseconds, so every request carries a distinct value.
			params.addBodyParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
			// The loading dialog covers saving only; the delete request shows none.
			loadingDialog.show(context, "");
			NoticeHttp.post("http://server.example:81/ens/contacts/organization/open/updateOrg", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					loadingDialog.dismiss();
					try {
						// Success means a body of exactly "200". Any other body shows a toast and
						// keeps the screen open for another try.
						if ("200".equals(responseInfo.result)) {
							finish();
						}else {
							ToastUtils.showShort(context, "");
						}
					} catch (Exception E) {
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					loadingDialog.dismiss();
					MessageUtils.handleError(context, s);
					ToastUtils.showShort(context, "");
				}
			});
		}

	}

	// 请求删除指定的内部机构
	private void deleteDept() {

		RequestParams params = new RequestParams();
		// The department to delete is given as organizationId in the query string.
		params.addQueryStringParameter("organizationId", "" + deptId);
		params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());

		NoticeHttp.get("http://server.example:81/ens/contacts/organization/open/deleteOrg", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// As with saving, only a body of exactly "200" closes the screen; otherwise a
				// toast is shown.
				if ("200".equals(responseInfo.result)) {
					finish();
				}else {
					ToastUtils.showShort(context, "");
				}
			}

			// 请求失败
			@Override
			public void onFailure(HttpException e, String s) {
				MessageUtils.handleError(context, s);
				ToastUtils.showShort(context, "");
			}
		});
	}
}
