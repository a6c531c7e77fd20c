// Stand-in for the maker's player module (com.zalveren.rtmpplay, not in the tree): VideoPlayerHelper.
// Video device: see Playback for the states it reports; nothing is fetched, decoded or drawn.
package com.zalveren.rtmpplay.player;

import android.content.Context;

import com.zalveren.rtmpplay.media.IjkVideoView;

/**
 * Plays a video into VideoPlayView's view, with its duration and position.
 */
public class VideoPlayerHelper extends Playback {

    public interface OnPlayerStateListener {
        void onPlayerState(int state);
    }

    private OnPlayerStateListener listener;

    public VideoPlayerHelper(Context context, IjkVideoView videoView) {
        super(context, videoView);
    }

    public void setOnPlayerStateListener(OnPlayerStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setScaleType(String scaleType) {
        super.setScaleType(scaleType);
    }

    @Override
    public void play(String url) {
        super.play(url);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public int getDuration() {
        return super.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return super.getCurrentPosition();
    }

    @Override
    void dispatchState(int state) {
        if (listener != null) {
            listener.onPlayerState(state);
        }
    }
}
