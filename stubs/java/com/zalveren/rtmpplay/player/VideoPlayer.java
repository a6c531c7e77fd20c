// Stand-in for the maker's player module (com.zalveren.rtmpplay, not in the tree): VideoPlayer.
// Video device: see Playback for the states it reports; nothing is fetched, decoded or drawn.
package com.zalveren.rtmpplay.player;

import android.content.Context;

import com.zalveren.rtmpplay.media.IjkVideoView;

/**
 * Plays the room's stream into VideoFragment's view.
 */
public class VideoPlayer extends Playback {

    public interface OnPlayerStateListener {
        void onPlayerState(int state);
    }

    private OnPlayerStateListener listener;

    public VideoPlayer(Context context, IjkVideoView videoView) {
        super(context, videoView);
    }

    public void setOnPlayerStateListener(OnPlayerStateListener listener) {
        this.listener = listener;
    }

    /**
     * Ready while it has a view to play into and has not been released.
     */
    public boolean isReady() {
        return hasVideoView();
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
    public void pause() {
        super.pause();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    void dispatchState(int state) {
        if (listener != null) {
            listener.onPlayerState(state);
        }
    }
}
