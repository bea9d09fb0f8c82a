/*
 * Shows an organization's details fetched from the server and lets the user edit and save its full
 * and short names, renew its dynamic password, copy its codes, and open its QR code screen.
 * onCreate runs initTitleBar before loadOrganization because initTitleBar creates loadingDialog
 * and reads the "id" extra that every network call sends. Loading and password renewal send a
 * signed, encrypted "param" request and read a "status"/"data" JSON reply whose data is decrypted
 * before parsing. Saving instead posts plain form fields and checks the raw body. The sysRoot
 * loaded here gates navigation to OrganizationTwoCodeActivity.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.BaseReq;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.SysRoot;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.PrefsManager;
import com.cynetor.easynotice.utils.SignUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 单位信息界面
 */
public class OrganizationInformationActivity extends BaseActivity {

	private LinearLayout codeLayout;
	private LinearLayout dynamicLayout;
	private LinearLayout sysCodeLayout;
	private EditText nameEdit;
	private EditText shortNameEdit;
	private TextView parentNameText;
	private TextView orgCodeText;
	/**
	 * Organization id from the "id" intent extra; it is sent by loading, password renewal and
	 * save, and forwarded to the QR screen.
	 */
	private String orgId;
	private RelativeLayout twoCodeLayout;
	private TextView dynamicCodeText;
	private TextView replaceDynamicText;
	private TextView dynamicInvalidTimeText;
	private TextView belongSysNameText;
	private TextView belongSysCodeText;
	/**
	 * Set only by a successful password renewal; the new password and expiry shown on screen are
	 * read from it.
	 */
	private Organization organization;
	/**
	 * Result of the last successful load; it stays null until then, so the QR row does nothing
	 * before data arrives.
	 */
	private SysRoot sysRoot;
	private LoadingDialogHelper loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_information);
		initTitleBar();
		loadOrganization();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 载入组织
	 */
	private void loadOrganization() {
		// The dialog is created in initTitleBar, so this must run after it.
		loadingDialog.show(context, null);
		LogUtils.log("req", "组织信息获取到的id===" + orgId);
		JSONObject jsObject = new JSONObject();
		jsObject.put("organId", orgId);

		// The signature is computed over the plain JSON before encryption, and both travel
		// together in one BaseReq serialized into the "param" query parameter.
		String sign = SignUtils.sign(jsObject);
		RequestParams requestParams = new RequestParams();
		BaseReq baseReq = new BaseReq();
		baseReq.setParams(CryptoUtils.encrypt(jsObject.toJSONString()));
		baseReq.setSignature(sign);
		requestParams.addQueryStringParameter("param", baseReq.toJsonString());
		String url = "http://notice-server.example:81/ens/api/organization/getOrganById";
		NoticeHttp.post(url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A status of "0" means success and any other status shows a load-failed toast; a
				// success with empty data leaves the fields untouched.
				JSONObject responseObj = JSONObject.parseObject(responseInfo.result);
				String info = responseObj.getString("data");
				String status = responseObj.getString("status");
				loadingDialog.dismiss();
				if ("0".equals(status)) {
					if (!StringUtils.isEmpty(info)) {
						// data arrives encrypted and must be decrypted before it can be parsed
						// into a SysRoot.
						String dst = CryptoUtils.decrypt(info);
						LogUtils.log("req", "组织信息解密完数据===" + dst);
						sysRoot = JSON.parseObject(dst, SysRoot.class);
						if (sysRoot != null) {

							nameEdit.setText(sysRoot.getName());
							shortNameEdit.setText(sysRoot.getShort_name());
							parentNameText.setText(sysRoot.getParent_name());

							orgCodeText.setText(sysRoot.getOrg_code());
							dynamicCodeText.setText(sysRoot.getPassword());
							// The expiry is formatted by DensityUtils.formatTime and shown after
							// the label meaning password expiry time.
							dynamicInvalidTimeText.setText("口令失效时间："
									+ DensityUtils.formatTime(sysRoot
											.getPwd_invalid_time()));
							belongSysNameText.setText(sysRoot.getSys_name());
							belongSysCodeText.setText(sysRoot.getSys_code());

						}

					}

				} else {
					ToastUtils.showShort(OrganizationInformationActivity.this,
							"加载失败");
				}

			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// A network failure also dismisses the dialog, so the loading indicator does not
				// stay on screen.
				loadingDialog.dismiss();
				ToastUtils
						.showShort(OrganizationInformationActivity.this, "加载失败");
			}
		});

	}

	/**
	 * 初始化titleBar
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		loadingDialog = new LoadingDialogHelper();
		titleBar.setTitle("单位信息");
		// Shows the right-hand text, set to the save string; onClick maps R.id.right_layout to
		// save().
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.save);
		// A missing "id" extra leaves orgId null, and the requests are still sent with it.
		orgId = getIntent().getStringExtra("id");
		nameEdit = (EditText) this.findViewById(R.id.org_name_et);
		shortNameEdit = (EditText) this.findViewById(R.id.org_simple_name_et);
		parentNameText = (TextView) this.findViewById(R.id.last_org_name_tv);
		twoCodeLayout = (RelativeLayout) this
				.findViewById(R.id.org_two_code_rl);
		orgCodeText = (TextView) this.findViewById(R.id.last_org_code_tv);
		dynamicCodeText = (TextView) this.findViewById(R.id.org_dynamic_tv);
		replaceDynamicText = (TextView) this
				.findViewById(R.id.org_replace_dynamic_tv);
		dynamicInvalidTimeText = (TextView) this
				.findViewById(R.id.org_dynamic_invalid_time_tv);
		belongSysNameText = (TextView) this
				.findViewById(R.id.org_belong_sys_name_tv);
		belongSysCodeText = (TextView) this
				.findViewById(R.id.org_belong_sys_code_tv);
		codeLayout = (LinearLayout) this.findViewById(R.id.org_code_ll);
		dynamicLayout = (LinearLayout) this.findViewById(R.id.org_dynamic_ll);
		sysCodeLayout = (LinearLayout) this.findViewById(R.id.org_sys_code_ll);
		// The activity is the click listener for these views; the three copy rows replace it with
		// their own listener on first click (see onClick).
		codeLayout.setOnClickListener(this);
		dynamicLayout.setOnClickListener(this);
		sysCodeLayout.setOnClickListener(this);
		twoCodeLayout.setOnClickListener(this);
		replaceDynamicText.setOnClickListener(this);
	}

	/**
	 * 更新动态口令
	 */
	private void updatePassword() {
		// Sends the same signed, encrypted organId request as loadOrganization, but to the renewal
		// endpoint; the reply's data carries the new password.
		loadingDialog.show(context, null);
		JSONObject jsObject = new JSONObject();
		jsObject.put("organId", orgId);

		String sign = SignUtils.sign(jsObject);
		RequestParams requestParams = new RequestParams();
		BaseReq baseReq = new BaseReq();
		baseReq.setParams(CryptoUtils.encrypt(jsObject.toJSONString()));
		baseReq.setSignature(sign);
		requestParams.addQueryStringParameter("param", baseReq.toJsonString());
		String url = "http://notice-server.example:81/ens/api/organization/updateOrganPassword";
		NoticeHttp.post(url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				JSONObject responseObj = JSONObject.parseObject(responseInfo.result);
				String info = responseObj.getString("data");
				String status = responseObj.getString("status");
				if ("0".equals(status)) {
					ToastUtils
							.showShort(context, "更新口令成功！");
					if (!StringUtils.isEmpty(info)) {
						String dst = CryptoUtils.decrypt(info);
						// Unlike the load path, the expiry comes back as a string and is parsed
						// with Long.parseLong before formatting.
						organization = JSON.parseObject(dst, Organization.class);
						dynamicCodeText.setText(organization.getPassword());
						dynamicInvalidTimeText.setText("口令失效时间："
								+ DensityUtils.formatTime(Long
										.parseLong(organization
												.getPwdInvalidTime())));
					}
				} else {
					ToastUtils.showShort(context,
							"更新口令失败！");
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtils.showShort(context, "更新口令失败！");
				loadingDialog.dismiss();
			}
		});

	}

	/**
	 * 保存修改
	 */
	public void save() {
		// Validation stops at the first failing rule, in this order: the name is not empty, it is
		// at most 40 by StringUtils.getCharLength, it has no special characters per
		// StringUtils.hasSpecialChars, and the short name is not empty. For example, a name of
		// length 41 shows the 40-character message and nothing is sent.
		if (!StringUtils.isNotEmpty(nameEdit.getText().toString())) {
			ToastUtils.showShort(this, "单位名称不能为空!");
			return;
		} else if (StringUtils.getCharLength(nameEdit.getText().toString()) > 40) {
			Toast.makeText(this, "单位名称不超过40个字符!", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.hasSpecialChars(nameEdit.getText().toString())) {
			Toast.makeText(this, "单位名称不能有特殊字符!", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams("utf-8");
		if (!StringUtils.isNotEmpty(shortNameEdit.getText().toString())) {
			ToastUtils.showShort(this, "单位简称不能为空!");
			return;
		} else {
			// Only the two edited names change. visibility and secretType are sent as a fixed "0",
			// userId comes from PrefsManager, and the current time is added so that each request
			// body differs.
			params.addBodyParameter("id", orgId);
			params.addBodyParameter("visibility", "0");
			params.addBodyParameter("name", nameEdit.getText().toString());
			params.addBodyParameter("shortName", shortNameEdit.getText().toString());
			params.addBodyParameter("secretType", "0");
			params.addBodyParameter("userId", PrefsManager.getInstance().getId() + "");
			params.addBodyParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");
			loadingDialog.show(context, "数据保存中");
			NoticeHttp.post("http://notice-server.example:81/ens/contacts/organization/open/updateOrg", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					loadingDialog.dismiss();
					try {
						// Success means the raw response body is exactly "200", not a JSON status;
						// only then does the screen close.
						if ("200".equals(responseInfo.result)) {
							finish();
						} else {
							ToastUtils.showShort(context, "保存为单位失败！");
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					loadingDialog.dismiss();
					// Shows the library's error message as well as the generic save-failed toast.
					MessageUtils.showError(context, msg);
					ToastUtils.showShort(context, "保存为单位失败！");
				}

				@Override
				public void onCancelled() {
				}

			});
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.right_layout:
			save();
			break;
		case R.id.org_two_code_rl:
			// Navigation waits for a loaded sysRoot so that its name can be passed along with
			// orgId.
			if (sysRoot != null) {
				Intent intent = new Intent(this,
						OrganizationTwoCodeActivity.class);
				intent.putExtra("name", sysRoot.getName());
				intent.putExtra("id", orgId);
				startActivity(intent);
			}
			break;
		case R.id.org_code_ll:
			// This case does not show the copy menu itself. It installs a new listener on
			// codeLayout, replacing the activity, so the menu appears on the following taps.
			codeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					// The menu has a single Copy item, so its index in which is 0.
					builder.setItems(new String[] { getString(R.string.copy) },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// Uses the older android.text.ClipboardManager, whose
										// setText takes plain text; the displayed value is trimmed
										// before copying.
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(orgCodeText.getText()
												.toString().trim());
										Toast.makeText(context, "内容已复制到剪切板",
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
							});
					builder.show();

				}
			});

			break;
		case R.id.org_dynamic_ll:
			// Same pattern as the org code row, copying the displayed dynamic password.
			dynamicLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setItems(new String[] { getString(R.string.copy) },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(dynamicCodeText.getText()
												.toString().trim());
										Toast.makeText(context, "内容已复制到剪切板",
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
							});
					builder.show();
				}
			});
			break;
		case R.id.org_replace_dynamic_tv:
			// Renewing the password calls the server directly, with no confirmation step.
			updatePassword();
			break;
		case R.id.org_sys_code_ll:
			// Same pattern again, copying the system code shown in belongSysCodeText.
			sysCodeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setItems(new String[] { getString(R.string.copy) },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(belongSysCodeText.getText()
												.toString().trim());
										Toast.makeText(context, "内容已复制到剪切板",
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
							});
					builder.show();

				}
			});
			break;
		default:
			break;
		}

	}

}
