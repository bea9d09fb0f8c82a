/*
 * Plays voice messages. A tap starts playback of the tapped clip, and a second tap on the same
 * message stops it. One static AudioPlayer serves every instance, so starting a clip always stops
 * the one before it. sessionKey holds the id of the playing message, or "" when nothing plays.
 * Each bound voice row compares its id with sessionKey to add a " ..." marker. stopPlay calls
 * notifyDataSetChanged so rows rebind and the marker moves or disappears.
 */
package com.cynetor.easynotice.widget.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynetor.easynotice.utils.AudioPlayer;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

/**
 * 语音消息：显示时长，点击播放，再次点击停止。
 * 正在播放的消息 id 记在 sessionKey。
 */
public class VoiceMessageView extends BaseMessageView {
    /**
     * Static, so only one player exists across all voice rows.
     */
    private static AudioPlayer player;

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
        // Example: a 5-second clip that is playing shows 5" ..., and otherwise shows 5".
        if (message.getMsgId() != null && message.getMsgId().equals(sessionKey)) {
            text = text + " ...";
        }
        lengthView.setText(text);
    }

    @Override
    protected void onBubbleClick() {
        String msgId = message.getMsgId();
        // Read before stopPlay, because stopPlay resets sessionKey to "".
        boolean playingThis = msgId != null && msgId.equals(sessionKey);
        stopPlay();
        if (playingThis) {
            return;
        }
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        // The local path is used when it is not null, and the remote URL otherwise.
        player = new AudioPlayer(body.getLocalUrl() != null ? body.getLocalUrl() : body.getRemoteUrl());
        player.setOnPlayCompleteListener(new AudioPlayer.OnPlayCompleteListener() {
            @Override
            public void onPlayComplete(MediaPlayer mp) {
                stopPlay();
            }
        });
        player.play();
        // sessionKey is set only if playback actually started. Otherwise it stays "" from
        // stopPlay.
        if (player.isPlaying()) {
            sessionKey = msgId;
        }
        // Rebinds this row's own label so the marker appears at once.
        onSetUpView();
    }

    /**
     * Used by taps and by the completion callback.
     */
    private void stopPlay() {
        if (player != null) {
            player.stop();
            player = null;
        }
        // Clearing sessionKey and notifying the adapter rebinds every visible row, which removes
        // the marker from the clip that stopped.
        sessionKey = "";
        adapter.notifyDataSetChanged();
    }
}
