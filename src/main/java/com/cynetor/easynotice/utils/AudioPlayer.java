/*
 * Plays one audio file through a MediaPlayer that is created for each playback and released when
 * it ends. The paused flag separates resuming from starting over: play() resumes only when a
 * player exists and paused is set; otherwise it releases any old player and prepares a new one
 * from path. Completion, stop and any start error all release the player, so the next play()
 * starts from the beginning.
 */
package com.cynetor.easynotice.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * 语音附件播放 (MediaPlayer): 暂停后 play() 继续, 停止或播完后 play() 从头播放
 */
public class AudioPlayer {

    private static final String TAG = AudioPlayer.class.getSimpleName();

    public interface OnPlayCompleteListener {
        void onPlayComplete(MediaPlayer mp);
    }

    private final String path;
    private MediaPlayer mediaPlayer;
    /**
     * True only between pause() and the next play(), stop() or release.
     */
    private boolean paused;
    private OnPlayCompleteListener listener;

    public AudioPlayer(String path) {
        this.path = path;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
            return;
        }
        // Also drops a player that is still playing, so calling play() during playback restarts
        // from the beginning.
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        // The listener runs before the release, so it still receives a usable
                        // MediaPlayer.
                        listener.onPlayComplete(mp);
                    }
                    release();
                }
            });
            // Prepares synchronously, so the caller waits while the source is opened.
            mediaPlayer.prepare();
            mediaPlayer.start();
            paused = false;
        } catch (IOException e) {
            Log.e(TAG, "play " + path, e);
            release();
        } catch (IllegalStateException e) {
            Log.e(TAG, "play " + path, e);
            release();
        }
    }

    public void pause() {
        // Pausing a player that is not playing does nothing and leaves paused false.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop", e);
            }
        }
        release();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        paused = false;
    }
}
