// Stand-in for the maker's player module (com.zalveren.rtmpplay, not in the tree): PlayerController.
// Video device: see Playback for the states it reports; nothing is fetched, decoded or drawn.
package com.zalveren.rtmpplay.player;

import android.content.Context;

import com.zalveren.rtmpplay.media.IjkVideoView;

/**
 * Plays a co-host's stream into MainAnchorView's view.
 */
public class PlayerController extends Playback {

    public interface OnPlayerStateListener {
        void onPlayerState(int state);
    }

    private OnPlayerStateListener listener;

    public PlayerController(Context context, IjkVideoView videoView) {
        super(context, videoView);
    }

    public void setOnPlayerStateListener(OnPlayerStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }

    @Override
    public String getUrl() {
        return super.getUrl();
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
    void dispatchState(int state) {
        if (listener != null) {
            listener.onPlayerState(state);
        }
    }
}
