/*
 * Edits the text of an open-answer question kept in the shared AppConstants.questions list,
 * creating a question with category 0 when none is passed. onCreate fills the editor from the
 * passed question and then from the "data" extra, which wins when both are present. save writes
 * the text back and returns it under "data".
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Question;
import com.cynetor.easynotice.utils.StringUtils;

public class AddQuestionAnswerActivity extends BaseActivity {

	private EditText contentEdit;
	int questionId = -1;
	Question question;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_questions_aswers);
		super.initTitleBar();
		contentEdit = (EditText) findViewById(R.id.edittext);

		String title = getIntent().getStringExtra("title");
		String data = getIntent().getStringExtra("data");
		question = (Question) getIntent().getSerializableExtra("parameter");
		// Position of the question in AppConstants.questions, used only when editing; defaults to
		// -1, so editing needs both this and "parameter".
		questionId = getIntent().getIntExtra("id", -1);
		if(question != null) {
			contentEdit.setText(question.getTitle());
		}
		if (title != null) {
			((TextView)findViewById(R.id.tv_title)).setText(title);
		}
		if (data != null) {
			contentEdit.setText(data);
		}
		contentEdit.setSelection(contentEdit.length());
		
		titleBar.setTitle("问答题");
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
		// Empty text does nothing and keeps the screen open.
		if (StringUtils.isNotEmpty(contentEdit.getText().toString())) {
			if(question == null){
				question = new Question();
				question.setTitle(contentEdit.getText().toString());
				question.setCategory(0);
				AppConstants.questions.add(question);
			}else {
				// Editing updates the entry in the shared list at questionId rather than the
				// question object read from the intent.
				AppConstants.questions.get(questionId).setTitle(contentEdit.getText().toString());
			}
			setResult(RESULT_OK, new Intent().putExtra("data", contentEdit.getText().toString()));
			finish();
		}
	}
}
