/*
 * Single-field text editor: the caller passes a title, initial text and maximum length as intent
 * extras, and tapping the right title-bar area returns the edited text in the "data" extra with
 * RESULT_OK.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.cynetor.easynotice.R;

public class EditActivity extends BaseActivity {
	private EditText editText;
	/**
	 * Defaults to 512; onCreate replaces it with the "maxLength" extra, which also defaults to
	 * 512.
	 */
	int maxLength = 512;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_edit);
		// 需在创建输入过滤器之前读取最大长度
		maxLength = getIntent().getIntExtra("maxLength", 512);
		initTitleBar();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleBar.setRightTvVisibility(View.VISIBLE);
		titleBar.setRightText(R.string.save);
		titleBar.setLeftImageResource(R.drawable.app_back_icon);
		editText = (EditText) this.findViewById(R.id.edittext);

		String title = getIntent().getStringExtra("title");
		String data = getIntent().getStringExtra("data");

		if (title != null) {
			titleBar.setTitle(title);
		}
		if (data != null) {
			editText.setText(data);
		}

		// Puts the cursor after any prefilled text.
		editText.setSelection(editText.length());

		// The LengthFilter is attached after setText, so it limits only later edits; prefilled
		// text longer than maxLength is not shortened.
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		editText.setFilters(filters);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_layout:
			// The text is returned untrimmed and may be empty.
			setResult(RESULT_OK, new Intent().putExtra("data", editText.getText().toString()));
			finish();
			break;
		}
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
