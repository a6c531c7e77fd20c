package com.zalveren.miaolive.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time (the firework effect's sound). A new sound stops the one before.
 */
public class SoundPlayer {

    public interface CompletionCallback {
        void onFinished();
    }

    private static MediaPlayer player;

    /**
     * Plays the raw resource once; the callback runs when it ends, or at once when the sound
     * can't be opened, so what waits for the end still goes on.
     */
    public static void playSound(Context context, int rawRes, final CompletionCallback callback) {
        stopSound();
        MediaPlayer mediaPlayer = context == null ? null : MediaPlayer.create(context, rawRes);
        if (mediaPlayer == null) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        player = mediaPlayer;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (player == mp) {
                    player = null;
                }
                mp.release();
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        mediaPlayer.start();
    }

    /**
     * Stops and releases the sound that is playing, without calling its callback.
     */
    public static void stopSound() {
        MediaPlayer mediaPlayer = player;
        player = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // already stopped
            }
            mediaPlayer.release();
        }
    }
}
