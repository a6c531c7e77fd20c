package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.rtmpplay.media.IjkVideoView;
import com.zalveren.rtmpplay.player.PlayerController;

/**
 * Live preview of a recommended anchor on the home page: the anchor's video, muted by its
 * "only-video" URL, under a cover picture that shows until the player reports that it is playing
 * (state 2), as in MainAnchorView.
 */
public class HomeAnchorView extends FrameLayout {

    private static final int STATE_PLAYING = 2;

    private final IjkVideoView videoView;
    private final SimpleDraweeView coverView;
    private final PlayerController playerController;

    public HomeAnchorView(Context context) {
        this(context, null);
    }

    public HomeAnchorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeAnchorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new IjkVideoView(context, null);
        addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new SimpleDraweeView(context);
        addView(coverView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playerController = new PlayerController(context, videoView);
        playerController.setOnPlayerStateListener(new PlayerController.OnPlayerStateListener() {
            @Override
            public void onPlayerState(final int state) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        coverView.setVisibility(state == STATE_PLAYING ? GONE : VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Shows the cover and plays the stream; a stream already playing from the same URL is kept.
     */
    public void play(String videoUrl, String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            coverView.setImageURI(coverUrl);
        }
        if (playerController.isPlaying()) {
            if (TextUtils.equals(playerController.getUrl(), videoUrl)) {
                return;
            }
            playerController.stop();
        }
        coverView.setVisibility(VISIBLE);
        playerController.play(videoUrl);
    }

    public boolean isPlaying() {
        return playerController.isPlaying();
    }

    /**
     * Stops the stream and covers the video again.
     */
    public void stop() {
        if (playerController.isPlaying()) {
            playerController.stop();
        }
        coverView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
