/* Stand-in for the cloud voice SDK (speech recognizer, synthesizer, player): only what the project calls. */
package com.qq.wx.voice.util;

import android.media.MediaPlayer;

import java.io.IOException;

/** Plays a voice file with android.media.MediaPlayer. */
public class Player {
    public interface PlayerCallback {
        void onGetPlayerStateStop();

        void onGetPlayerStatePlaying();

        void onGetPlayerStatePause();
    }

    private final PlayerCallback callback;
    private MediaPlayer mediaPlayer;

    public Player(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playFile(String path) {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                callback.onGetPlayerStateStop();
            }
        });
        mediaPlayer.start();
        callback.onGetPlayerStatePlaying();
    }
}
