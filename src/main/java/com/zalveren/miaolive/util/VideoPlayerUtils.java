/*
 * Static helpers that start, pause, stop and release playback on a VideoView, with looping chosen
 * per call to play.
 */
package com.zalveren.miaolive.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

public class VideoPlayerUtils {
    private static VideoPlayerUtils instance;

    public static void play(final VideoView videoView, String url, final boolean loop) {
        if (videoView == null) {
            return;
        }
        // A view that is already playing is left alone, so a new url is ignored until playback
        // stops.
        if (!videoView.isPlaying()) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.requestFocus();
            videoView.start();
            // Looping is set on the MediaPlayer passed to the prepared callback.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(loop);
                }
            });

        }
    }


    public static void pause(VideoView videoView) {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public static void stop(VideoView videoView) {
        if (videoView == null) {
            return;
        }
        videoView.stopPlayback();
    }

    /**
     * Stops playback, suspends the view and clears both listeners, so the callback set in play is
     * dropped.
     */
    public static void release(VideoView videoView) {
        if(videoView!=null) {
            videoView.stopPlayback();
            videoView.suspend();
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
        }
    }

}
