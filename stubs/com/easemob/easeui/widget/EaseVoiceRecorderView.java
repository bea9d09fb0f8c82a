// Stand-in for the EaseUI widget com.easemob.easeui.widget.EaseVoiceRecorderView: hold-to-talk. A microphone is a
// device, so this stand-in records no sound: for as long as the button is held it makes a silent AMR voice
// file and hands the callback its path and length in seconds (sliding the finger up cancels; under a second is
// too short). Layout: res/layout/ease_widget_voice_recorder.xml.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EaseVoiceRecorderView extends RelativeLayout {

	public interface EaseVoiceRecorderCallback {
		/**
		 * @param voiceFilePath the recorded file
		 * @param voiceTimeLength its length in seconds
		 */
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
	}

	private static final String TAG = "EaseVoiceRecorderView";
	/** AMR-NB: 50 frames a second; a NO_DATA frame is one header byte. */
	private static final byte[] AMR_HEADER = { '#', '!', 'A', 'M', 'R', '\n' };
	private static final int AMR_NO_DATA_FRAME = 0x7C;

	private TextView hintView;
	private boolean recording;

	public EaseVoiceRecorderView(Context context) {
		super(context);
		init(context);
	}

	public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EaseVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ease_widget_voice_recorder, this);
		hintView = (TextView) findViewById(R.id.ease_recording_hint);
		// shown only while the button is held
		setVisibility(View.INVISIBLE);
	}

	/** The touch handler of the press-to-speak button. */
	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			recording = true;
			hintView.setText(R.string.ease_move_up_to_cancel);
			setVisibility(View.VISIBLE);
			return true;
		case MotionEvent.ACTION_MOVE:
			hintView.setText(event.getY() < 0 ? R.string.ease_release_to_cancel : R.string.ease_move_up_to_cancel);
			return true;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			setVisibility(View.INVISIBLE);
			if (!recording) {
				return true;
			}
			recording = false;
			if (event.getY() < 0) {
				return true;
			}
			int seconds = (int) ((event.getEventTime() - event.getDownTime()) / 1000);
			if (seconds < 1) {
				Toast.makeText(getContext(), R.string.ease_recording_too_short, Toast.LENGTH_SHORT).show();
				return true;
			}
			String path = writeVoiceFile(seconds);
			if (path == null) {
				Toast.makeText(getContext(), R.string.ease_recording_failed, Toast.LENGTH_SHORT).show();
			} else if (recorderCallback != null) {
				recorderCallback.onVoiceRecordComplete(path, seconds);
			}
			return true;
		default:
			v.setPressed(false);
			setVisibility(View.INVISIBLE);
			recording = false;
			return false;
		}
	}

	private String writeVoiceFile(int seconds) {
		File dir = getContext().getExternalFilesDir(null);
		if (dir == null) {
			dir = getContext().getFilesDir();
		}
		dir = new File(dir, "voice");
		dir.mkdirs();
		String user = EMChatManager.getInstance().getCurrentUser();
		File file = new File(dir, (user != null ? user : "voice") + System.currentTimeMillis() + ".amr");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(AMR_HEADER);
			// Each second of silence is 50 NO_DATA frames of one byte each, so 3 seconds gives 150
			// bytes after the 6-byte header.
			byte[] silence = new byte[50 * seconds];
			java.util.Arrays.fill(silence, (byte) AMR_NO_DATA_FRAME);
			out.write(silence);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
