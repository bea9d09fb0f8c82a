/*
 * Displays an organization's QR code image and expiry, and offers to save the QR file locally from
 * a menu opened by the title bar's right image. initTitleBar reads the "id" and "name" extras and
 * creates the loading and picker dialogs, so onCreate calls it before loadQrCode. loadQrCode fills
 * the organization field that onTakePhotoClick needs; until a load succeeds, saving does nothing.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.DensityUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.LogUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.dialog.LoadingDialogHelper;
import com.cynetor.easynotice.widget.dialog.PhotoPickerDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;

public class OrganizationTwoCodeActivity extends BaseActivity implements PhotoPickerDialog.PhotoPickerCallback {

	private TextView orgNameText;
	private ImageView qrImage;
	private TextView overdueTimeText;
	private String orgName;
	private String orgId;
	/**
	 * Parsed server reply; null until loadQrCode succeeds.
	 */
	private Organization organization;
	/**
	 * Picker dialog reused as a save menu: its gallery option is hidden, its take-photo item is
	 * relabelled, and its callbacks go to this activity.
	 */
	private PhotoPickerDialog qrDialog;
	private LoadingDialogHelper loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_two_code);
		initTitleBar();
		loadQrCode();
	}

	/**
	 * 组织二维码信息
	 */
	private void loadQrCode() {
		loadingDialog.show(context, null);
		RequestParams requestParams = new RequestParams();
		// The timestamp makes each request URL differ.
		requestParams.addQueryStringParameter("organizationId", orgId);
		requestParams.addQueryStringParameter("temp_currentTimeMillis", System.currentTimeMillis() + "");

		NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getOrganizationById", requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				try {
					// jsonToOrganization parses the raw reply. Any exception while parsing or
					// displaying is caught and ignored, which leaves the image and expiry empty
					// with no message.
					organization = Organization.jsonToOrganization(responseInfo.result, 1);

					if (StringUtils.isNotEmpty(organization.getQr())) {
						// getQr() holds a relative path that is appended to the resource base URL;
						// an empty value leaves the image unset.
						NoticeApi.displayImage("http://notice-server.example:81/resource/" + organization.getQr(), qrImage);
					}
					if (organization.getQrExpirationTime() != null) {
						overdueTimeText.setText("过期时间：" + DensityUtils.formatDate(organization.getQrExpirationTime()));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				loadingDialog.dismiss();
				// Unlike a parse error, a network failure reports msg to the user.
				MessageUtils.showError(context, msg);

			}
		});

	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setTitle("单位二维码");
		setRightIvVisibility(View.VISIBLE);
		setRightTvVisibility(View.GONE);
		orgId = getIntent().getStringExtra("id");
		orgName = getIntent().getStringExtra("name");
		loadingDialog = new LoadingDialogHelper();
		qrDialog = new PhotoPickerDialog(context).build();
		qrDialog.setCallback(this);
		qrDialog.setGalleryVisibility(View.GONE);
		// The label means "save personal QR code"; tapping it calls onTakePhotoClick.
		qrDialog.setTakePhotoText("保存个人二维码");
		titleBar.setRightImageResource(R.drawable.modify_two_code_right);
		orgNameText = (TextView) this.findViewById(R.id.org_name_tv);
		qrImage = (ImageView) this.findViewById(R.id.org_two_code_iv);
		overdueTimeText = (TextView) this.findViewById(R.id.org_overdue_time_tv);
		orgNameText.setText(orgName);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.right_layout:
			// Opens the save menu even before loading finishes; onTakePhotoClick guards that case.
			qrDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTakePhotoClick() {
		// 保存到本地上
		if (organization == null) {
			return;
		}
		LogUtils.log("req", "org.getQr()===" + organization.getQr());
		try {
			// Saves into the app cache directory through DensityUtils.saveFile, passing the QR
			// path and "qr"; an IOException is only printed.
			DensityUtils.saveFile(context, DensityUtils.getCacheDir(context), organization.getQr(), "qr");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGalleryClick() {

	}

}
