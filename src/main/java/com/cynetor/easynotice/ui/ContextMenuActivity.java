/*
 * Shows a context menu for one chat message and reports the chosen action to the caller as a
 * result code. onCreate picks the layout from the type of the EMMessage passed as the "message"
 * extra. Each public View-taking method sets its result code and finishes, and a touch that no
 * child view handles closes the menu with no result set.
 */
package com.cynetor.easynotice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.cynetor.easynotice.R;

public class ContextMenuActivity extends BaseActivity {
	/**
	 * Result codes 1 to 4 tell the caller which action was chosen.
	 */
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;
	public static final int RESULT_CODE_SAVE = 4;
	/**
	 * Set only for plain text messages; forward uses it to decide what data to return.
	 */
	private boolean isTextMsg=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {



		super.onCreate(savedInstanceState);
		
		EMMessage message=(EMMessage)getIntent().getParcelableExtra("message");
		
		isTextMsg=false;
		if(message.getType().ordinal() == EMMessage.Type.TXT.ordinal()){
			// Text messages flagged as video or voice calls get the location menu instead of the
			// text one.
			if(message.getBooleanAttribute("is_video_call", false) || message.getBooleanAttribute("is_voice_call", false))
				setContentView(R.layout.em_context_menu_for_location);
			else{
				isTextMsg=true;
			setContentView(R.layout.em_context_menu_for_text);
			}
		}else if(message.getType().ordinal() == EMMessage.Type.LOCATION.ordinal()){
			setContentView(R.layout.em_context_menu_for_location);
		}else if(message.getType().ordinal() == EMMessage.Type.IMAGE.ordinal()){
			setContentView(R.layout.em_context_menu_for_image);
		}else if(message.getType().ordinal() == EMMessage.Type.VOICE.ordinal()){
			setContentView(R.layout.em_context_menu_for_voice);
		}else if(message.getType().ordinal() == EMMessage.Type.VIDEO.ordinal()){
			setContentView(R.layout.em_context_menu_for_video);
		}else if(message.getType().ordinal() == EMMessage.Type.FILE.ordinal()){
			// File messages also use the location menu.
			setContentView(R.layout.em_context_menu_for_location);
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
	
	/**
	 * Closes the menu on any touch that no child view handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	public void copy(View view){
		setResult(RESULT_CODE_COPY);
		finish();
	}
	public void delete(View view){
		setResult(RESULT_CODE_DELETE);
		finish();
	}
	public void forward(View view){
		
		// For text, the launching intent is returned with isTxt set to true, so the caller gets
		// the message extra back; other types return no data.
		if(isTextMsg){
			Intent intent=getIntent();
			intent.putExtra("isTxt", isTextMsg);
			setResult(RESULT_CODE_FORWARD,intent);
		}else{
		setResult(RESULT_CODE_FORWARD,null);
		}
		finish();
	}
	
	public void save(View view){
		setResult(RESULT_CODE_SAVE);
		finish();
	}
}
