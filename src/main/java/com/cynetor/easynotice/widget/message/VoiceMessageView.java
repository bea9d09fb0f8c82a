package com.cynetor.easynotice.widget.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.IOException;

/**
 * 语音消息：显示时长，点击播放，再次点击停止。
 * 正在播放的消息 id 记在 sessionKey，本会话中播放过的消息 id 记在 sessionItems。
 */
public class VoiceMessageView extends BaseMessageView {
    private static final String TAG = VoiceMessageView.class.getSimpleName();

    private static MediaPlayer mediaPlayer;

    private TextView lengthView;

    public VoiceMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        lengthView = new TextView(context);
        lengthView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_lock_silent_mode_off, 0, 0, 0);
        bubbleLayout.addView(lengthView);
    }

    @Override
    protected void onSetUpView() {
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        String text = body.getLength() + "\"";
        if (message.getMsgId() != null && message.getMsgId().equals(sessionKey)) {
            text = text + " ...";
        }
        lengthView.setText(text);
    }

    @Override
    protected void onBubbleClick() {
        String msgId = message.getMsgId();
        boolean playingThis = msgId != null && msgId.equals(sessionKey);
        stopPlay();
        if (playingThis) {
            return;
        }
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(body.getLocalUrl() != null ? body.getLocalUrl() : body.getRemoteUrl());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            sessionKey = msgId;
            if (msgId != null && !sessionItems.contains(msgId)) {
                sessionItems.add(msgId);
            }
        } catch (IOException e) {
            Log.e(TAG, "play voice", e);
            stopPlay();
        }
        onSetUpView();
    }

    private void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        sessionKey = "";
        adapter.notifyDataSetChanged();
    }
}
