/*
 * Lets the user choose between sending at once and sending at a chosen time, using two check boxes
 * that the row clicks keep mutually exclusive. The chosen time exists only as the text of
 * sendTimeText, which DateTimeDialog writes. Confirming returns that text as the "sendtime" extra
 * with RESULT_OK, or an empty string for an immediate send.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetor.easynotice.R;
import com.cynetor.easynotice.utils.DateTimeDialog;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.utils.ToastUtils;

/**
 * 选择发送时间：立即发送或定时发送。
 * 返回 "sendtime"（格式 yyyy年MM月dd日 HH:mm），空字符串表示立即发送
 */
public class SelectSendTimeActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout sendNowLayout;
	private RelativeLayout sendTimingLayout;
	private CheckBox sendNowCheckBox;
	private CheckBox sendTimingCheckBox;
	private TextView sendTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_send_time);
		initTitleBar();
		titleBar.setTitle("发送时间");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.ok);
		sendNowLayout = (RelativeLayout) findViewById(R.id.send_now_rl);
		sendTimingLayout = (RelativeLayout) findViewById(R.id.send_timing_rl);
		sendNowCheckBox = (CheckBox) findViewById(R.id.send_now_cb);
		sendTimingCheckBox = (CheckBox) findViewById(R.id.send_timing_cb);
		sendTimeText = (TextView) findViewById(R.id.send_time_tv);
		sendNowLayout.setOnClickListener(this);
		sendTimingLayout.setOnClickListener(this);
		// Starts in immediate mode, so confirming without touching anything returns an empty
		// "sendtime".
		sendNowCheckBox.setChecked(true);
		sendTimingCheckBox.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_now_rl:
			sendNowCheckBox.setChecked(true);
			sendTimingCheckBox.setChecked(false);
			break;
		case R.id.send_timing_rl:
			sendNowCheckBox.setChecked(false);
			sendTimingCheckBox.setChecked(true);
			// The dialog opens on the text already shown and writes its result back into the same
			// view.
			new DateTimeDialog(this, sendTimeText.getText().toString()).showDialog(sendTimeText);
			break;
		case R.id.right_layout:
			String sendtime = "";
			if (sendTimingCheckBox.isChecked()) {
				// The label's text itself is the result, in whatever format DateTimeDialog wrote.
				sendtime = sendTimeText.getText().toString();
				// In timed mode with no time picked, the screen stays open and no result is set.
				if (!StringUtils.isNotEmpty(sendtime)) {
					ToastUtils.showShort(context, "请选择发送时间");
					return;
				}
			}
			Intent data = new Intent();
			data.putExtra("sendtime", sendtime);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
