/*
 * Shows the app's version name and lets the user upload the chat SDK's log through EMChat.
 * onCreate reads versionName from the package manager and shows the Not_Set string instead when
 * the lookup throws or returns an empty value. The upload button opens a non-cancelable progress
 * dialog, and the SDK callbacks move to the UI thread to dismiss it and show a success or failure
 * toast.
 */
package com.cynetor.easynotice.ui;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.util.EMLog;
import com.cynetor.easynotice.R;

public class DiagnoseActivity extends BaseActivity implements View.OnClickListener {

	private TextView versionText;
	private Button uploadButton;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_diagnose);
		versionText = (TextView) this.findViewById(R.id.tv_version);
		uploadButton = (Button) this.findViewById(R.id.button_uploadlog);

		uploadButton.setOnClickListener(this);

		// Starts empty so that a failed lookup falls through to the Not_Set text.
		String version = "";
        try {
            version = getVersionName();
        } catch (Exception e) {
        }
        // TextUtils.isEmpty treats both null and "" as empty; versionName is null when the
        // manifest sets none.
        if(!TextUtils.isEmpty(version)){
        	versionText.setText(""+version);
        }else{
    		String name = getResources().getString(R.string.Not_Set);
    		versionText.setText(name);
        }
	}
	
	/**
	 * The back action here only finishes this activity.
	 */
	@Override
	public void back(View view) {
		finish();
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
     * Flag 0 asks for the basic package info only; an unknown package name would throw, and
     * onCreate catches that.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_uploadlog:
			uploadLog();
			break;

		default:
			break;
		}
	}

	public void uploadLog(){
		// The dialog is created on the first upload and reused on later ones.
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
		}
		String st8 = getResources().getString(R.string.Upload_the_log);
		progressDialog.setMessage(st8);
		// The dialog cannot be cancelled by the user; only the success or error callback closes
		// it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Declared final so the anonymous callback can read it; FAIL below is resolved when the
		// callback object is created.
		final String SUCCESS = getResources().getString(R.string.Log_uploaded_successfully);

		EMChat.getInstance().uploadLog(new EMCallBack() {
			String FAIL = getResources().getString(R.string.Log_Upload_failed);
			@Override
			public void onSuccess() {
				// Dialog and toast work is posted with runOnUiThread, so it runs on the UI thread
				// whatever thread delivers the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(DiagnoseActivity.this, SUCCESS, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, final String message) {
				// The SDK's error message is logged under the tag "###" before the failure toast.
				EMLog.e("###", message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(DiagnoseActivity.this, FAIL, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
