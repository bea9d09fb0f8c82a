/*
 * Edits the text of a numeric question in the shared AppConstants.questions list, creating one
 * with category 3 when none is passed. The "data" extra overrides the passed question's title in
 * the editor, and a "title" extra replaces the title bar text. save writes the text back and
 * returns it under "data".
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Question;
import com.cynetor.easynotice.utils.StringUtils;

public class AddQuestionNumberActivity extends BaseActivity {

	private EditText contentEdit;
	int questionId = -1;
	Question question;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_questions_number);
		super.initTitleBar();
		titleBar.setTitle("数值型题");
		
		contentEdit = (EditText) findViewById(R.id.edittext);

		String title = getIntent().getStringExtra("title");
		String data = getIntent().getStringExtra("data");
		question = (Question) getIntent().getSerializableExtra("parameter");
		// List position used only when editing; -1 when absent.
		questionId = getIntent().getIntExtra("id", -1);
		if(question!=null) {
			contentEdit.setText(question.getTitle());
		}
		if (title != null) {
			titleBar.setTitle(title);
		}
		if (data != null) {
			contentEdit.setText(data);
		}
		contentEdit.setSelection(contentEdit.length());
		
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.VISIBLE);
		setRightText(R.string.save);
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
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_layout:
			save();
			break;
		default:
			break;
		}
	}

	public void save() {
		// Empty input is ignored and the screen stays open.
		if (StringUtils.isNotEmpty(contentEdit.getText().toString())) {
			if(question == null){
				question = new Question();
				question.setTitle(contentEdit.getText().toString());
				question.setCategory(3);
				AppConstants.questions.add(question);
			}else {
				// The edit goes to the shared list entry at questionId, not to the object taken
				// from the intent.
				AppConstants.questions.get(questionId).setTitle(contentEdit.getText().toString());
			}
			setResult(RESULT_OK, new Intent().putExtra("data", contentEdit.getText().toString()));
			finish();
		}
	}
}
