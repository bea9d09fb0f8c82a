/*
 * Edits a choice question: a title plus a variable list of option rows, each inflated from
 * single_choice_answer_item with its own delete button. answerViews mirrors the rows in
 * answerContainer in display order, and one AnswerClickListener handles both the add row and every
 * delete button. When a question is passed its items are rebuilt as rows; save requires the title
 * and every option to be non-empty, then appends a new Question to AppConstants.questions or
 * replaces the title and items of the entry at questionId.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Question;
import com.cynetor.easynotice.domain.QuestionItem;
import com.cynetor.easynotice.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddQuestionSingleChoiceActivity extends BaseActivity {

	private EditText titleEdit;
	/**
	 * Category given to a newly created question; read from the "type" extra, default 1.
	 */
	int questionType = 1;
	private ArrayList<View> answerViews= new ArrayList<View>();
	int questionId = -1;
	Question question;
	
	private ViewGroup optionsContainer;
	private LinearLayout addButtonLayout;//点击添加选项的层
	private LinearLayout answerContainer;
	private View.OnClickListener clickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_questions_single_choice);
		super.initTitleBar();
		titleBar.setTitle("单选题");
		titleEdit = (EditText) findViewById(R.id.edittext);

		String title = getIntent().getStringExtra("title");
		String data = getIntent().getStringExtra("data");
		questionType = getIntent().getIntExtra("type", 1);
		question = (Question) getIntent().getSerializableExtra("parameter");
		questionId = getIntent().getIntExtra("id", -1);
		if (title != null) {
			titleBar.setTitle(title);
		}
		// The "data" text is set first, but a passed question's title overwrites it further down.
		if (data != null) {
			titleEdit.setText(data);
			titleEdit.setSelection(titleEdit.length());
		}
		// Must exist before initViews and addAnswerItem, which attach it to the add row and the
		// delete buttons.
		clickListener = new AnswerClickListener();
		initViews();
		if(question!=null) {
			titleEdit.setText(question.getTitle());
			List<QuestionItem> items = question.getQuestionItems();
			// All rows are created first and then filled by index, which works because answerViews
			// keeps rows in item order.
			for(int i=0;i<items.size();i++) {
				addAnswerItem();
			}
			for(int i=0;i<answerViews.size();i++) {
				EditText editText2 = (EditText) answerViews.get(i).findViewById(R.id.editText1);
				editText2.setText(question.getQuestionItems().get(i).getContent());
			}
		}
		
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

	protected void initViews() {
		answerContainer = (LinearLayout) findViewById(R.id.ll_answer);
		addButtonLayout = (LinearLayout) findViewById(R.id.ll_add);
		addButtonLayout.setOnClickListener(clickListener);
	}
	
	private void addAnswerItem() {
		View v = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.single_choice_answer_item, null);
		ImageView img1 = (ImageView) v.findViewById(R.id.btn_del);
		EditText editText2 = (EditText) v.findViewById(R.id.editText1);
		// The delete button carries its own row as a tag, so the shared listener knows which row
		// to remove.
		img1.setTag(v);
		img1.setOnClickListener(clickListener);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		answerContainer.addView(v, params);
		answerViews.add(v);
		// Recomputed on every add: only the first row shows its txt_title label.
		for(int i=0;i<answerViews.size();i++) {
			TextView textView = (TextView) answerViews.get(i).findViewById(R.id.txt_title);
			if(i==0) {
				textView.setVisibility(View.VISIBLE);
			}else {
				textView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void removeAnswerItem(View v) {
		answerContainer.removeView(v);
		answerViews.remove(v);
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
		// Needs a title and at least one option; an empty option aborts the save without a
		// message.
		if (StringUtils.isNotEmpty(titleEdit.getText().toString()) && answerViews.size()>0) {
			for(int i=0;i<answerViews.size();i++) {
				View v = answerViews.get(i);
				EditText editText2 = (EditText) v.findViewById(R.id.editText1);
				if (!StringUtils.isNotEmpty(editText2.getText().toString())) {
					return;
				}
			}
			if(question == null) {
				question = new Question();
				question.setTitle(titleEdit.getText().toString());
				question.setCategory(questionType);
				List<QuestionItem> questionItems = new ArrayList<QuestionItem>();
				for(int i=0;i<answerViews.size();i++) {
					View v = answerViews.get(i);
					EditText editText2 = (EditText) v.findViewById(R.id.editText1);
					QuestionItem item=new QuestionItem();
					item.setId(System.currentTimeMillis());
					item.setContent(editText2.getText().toString());
					questionItems.add(item);
				}
				question.setQuestionItems(questionItems);
				AppConstants.questions.add(question);
			}else {
				// Editing rebuilds the whole item list from the rows and replaces it on the shared
				// entry; the entry's category is left as it was.
				AppConstants.questions.get(questionId).setTitle(titleEdit.getText().toString());
				List<QuestionItem> questionItems = new ArrayList<QuestionItem>();
				for(int i=0;i<answerViews.size();i++) {
					View v = answerViews.get(i);
					EditText editText2 = (EditText) v.findViewById(R.id.editText1);
					QuestionItem item=new QuestionItem();
					item.setId(System.currentTimeMillis());
					item.setContent(editText2.getText().toString());
					questionItems.add(item);
				}
				AppConstants.questions.get(questionId).setQuestionItems(questionItems);
			}
			
			setResult(RESULT_OK, new Intent().putExtra("data", titleEdit.getText().toString()));
			finish();
		}
	}
	
	class AnswerClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The add row appends an empty option, and a delete button removes the row stored in
			// its tag.
			switch(v.getId()){
			case R.id.ll_add:
				addAnswerItem();
				break;
			case R.id.btn_del:
				View tempView = (View) v.getTag();
				removeAnswerItem(tempView);
				break;
			}
		}
	}
}
