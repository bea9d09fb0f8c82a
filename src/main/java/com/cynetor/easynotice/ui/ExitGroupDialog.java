/*
 * Confirmation sheet for leaving a group. It shows a default hint, or the "deleteToast" extra when
 * one is given. logout returns RESULT_OK, while cancel or any touch reaching the activity closes
 * it with no result set.
 */
package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynetor.easynotice.R;

public class ExitGroupDialog extends BaseActivity {
	private TextView textView;
private Button button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_logout_actionsheet);
		textView=(TextView) findViewById(R.id.tv_text);
		button=(Button) findViewById(R.id.btn_exit);
		textView.setText(R.string.exit_group_hint);
		String deleteToast=getIntent().getStringExtra("deleteToast");
		if(deleteToast!=null){
			textView.setText(deleteToast);
		}
		button.setText(R.string.exit_group);
	}
	/**
	 * 退群
	 * @param view
	 */
	public void logout(View view) {
		setResult(RESULT_OK);
		finish();

	}

	/**
	 * 取消
	 * 
	 * @param view
	 */
	public void cancel(View view) {
		finish();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch no child view consumes closes the sheet, the same as cancel.
		finish();
		return true;
	}
}
