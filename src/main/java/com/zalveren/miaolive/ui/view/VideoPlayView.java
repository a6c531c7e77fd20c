/*
 * A custom layout that wraps a video player view with a cover image, a loading spinner, time
 * labels and a progress bar, and reports clicks, progress and completion to a
 * VideoPlayViewListener. play builds a new VideoPlayerHelper whose state callbacks drive
 * onPlayerStateChanged. That method switches the UI between loading, playing and ended, and once
 * playing starts a one-second handler loop that polls the position. A tap on the blank area shows
 * the bottom bar, which a delayed runnable hides two seconds later. release stops the player and
 * the polling, and after it every state callback is ignored.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.TimeFormatter;
import com.zalveren.rtmpplay.media.IjkVideoView;
import com.zalveren.rtmpplay.player.VideoPlayerHelper;

import mg.com.mlive.mliveapp.R;

public class VideoPlayView extends RelativeLayout implements View.OnClickListener {
    @BindView(R.id.ViewVideoPlay_playerView)
    IjkVideoView ijkVideoView;
    @BindView(R.id.ViewVideoPlay_rlBlank)
    RelativeLayout rlBlank;
    @BindView(R.id.ViewVideoPlay_ivLiveWave)
    ImageView ivLiveWave;
    @BindView(R.id.ViewVideoPlay_ivThumb)
    SimpleDraweeView ivThumb;
    @BindView(R.id.ViewVideoPlay_seekBar)
    SeekBar seekBar;
    @BindView(R.id.ViewVideoPlay_ivStartPlay)
    ImageView ivStart;
    @BindView(R.id.ViewVideoPlay_progressBar)
    ProgressBar progressBar;
    @BindView(R.id.ViewVideoPlay_tvCurrentTime)
    TextView tvCurrentTime;
    @BindView(R.id.ViewVideoPlay_llBottom)
    LinearLayout llBottomLayout;
    @BindView(R.id.ViewVideoPlay_rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.ViewVideoPlay_videoProgress)
    ProgressBar videoProgress;
    @BindView(R.id.ViewVideoPlay_rlIsLive)
    RelativeLayout rlIsLive;
    @BindView(R.id.ViewVideoPlay_tvTotalTime)
    TextView tvTotalTime;

    private Context context;
    private VideoPlayViewListener listener;

    private String videoUrl;
    /**
     * Holds the last state handled by onPlayerStateChanged, using the player's codes 1, 2 and 4;
     * it starts at 0, so the first callback is never skipped as a repeat.
     */
    private int playState;
    private VideoPlayerHelper player;
    private MessageHandler handler;
    /**
     * Duration in milliseconds, read when playback reaches state 2; it is the progress bar maximum
     * and the end point of the polling loop.
     */
    private int duration;
    private final int STATE_LOADING = 1;
    private final int STATE_STARTED = 2;
    private final int STATE_STOPPED = 3;
    private boolean isLoop = true;
    private boolean autoPlay = true;
    private boolean released = false;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated into this view first, so the ButterKnife fields exist before any
        // listener is set on them.
        inflate(context, R.layout.video_play_view_layout, this);
        ButterKnife.bind(this);
        handler = new MessageHandler();
        rlIsLive.setOnClickListener(this);
        rlBlank.setOnClickListener(this);
        released = false;
    }

    public void setCover(String url) {
        if (url != null) {
            FrescoHelper.loadImage(url, ivThumb);
            ivThumb.setVisibility(VISIBLE);
        }
    }

    /**
     * This calls the player created by play, so play must have run first.
     */
    public void setScaleType(String type) {
        player.setScaleType(type);
    }

    private void initPlayer() {
        player = new VideoPlayerHelper(context, ijkVideoView);
        player.setOnPlayerStateListener(new VideoPlayerHelper.OnPlayerStateListener() {

            @Override
            public void onPlayerState(int state) {
                onPlayerStateChanged(state);
            }
        });
    }

    /**
     * Any existing player is stopped and released, and a fresh one is built with its state
     * listener attached, so repeated calls never share a player. videoUrl is stored so that
     * looping can replay it.
     */
    public void play(final String videoUrl, String... backupVideoUrls) {
        if (player != null) {
            player.stop();
            player.release();
        }
        initPlayer();
        this.videoUrl = videoUrl;
        player.play(videoUrl);
    }

    public void release() {
        // Removing message 1 ends the polling loop in updateProgress, which would otherwise keep
        // calling a player that is about to be nulled.
        if (handler != null) {
            handler.removeMessages(1);
        }
        released = true;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void setIsLive(boolean isLive) {
        rlIsLive.setVisibility(isLive ? VISIBLE : GONE);
        ivLiveWave.setVisibility(VISIBLE);
        // The cast requires the ivLiveWave background in the layout to be an AnimationDrawable;
        // the wave stays visible even when not live, but it is stopped.
        AnimationDrawable background = (AnimationDrawable) ivLiveWave.getBackground();
        if (isLive) {
            background.start();
        } else {
            if (background.isRunning()) {
                background.stop();
            }
        }
    }

    public void setVideoPlayViewListener(VideoPlayViewListener listener) {
        this.listener = listener;
    }

    // State 1 is loading, 2 is playing, 4 ends playback (replayed when looping)
    private void onPlayerStateChanged(int newState) {
        // Repeated states are dropped, so each transition updates the UI only once.
        if (playState == newState) {
            return;
        }
        if (released) {
            return;
        }
        if (player == null) {
            return;
        }
        switch (newState) {
            case 1:
                showLoadingUi();
                playState = newState;
                break;
            case 4:
                // Completion shows the start icon and the cover, and fills the progress bar by
                // setting it to duration, which is its maximum.
                showPausedUi();
                videoProgress.setProgress(duration);
                if (listener != null) {
                    listener.onPlayComplete();
                }
                playState = newState;
                // playState is already 4 here, so the new player's state 1 counts as a change and
                // shows loading again before playback restarts.
                if (isLoop) {
                    player.stop();
                    play(videoUrl);
                }
                break;
            case 2: {
                // A state 2 that arrives while playState is still 4 is ignored, so a finished
                // video cannot jump back into the playing UI.
                if (playState == 4) return;
                duration = player.getDuration();
                tvTotalTime.setText(TimeFormatter.formatDurationMillis(duration));
                int currentPosition = player.getCurrentPosition();
                tvCurrentTime.setText(TimeFormatter.formatDurationMillis(currentPosition));
                videoProgress.setMax(duration);
                videoProgress.setProgress(currentPosition);
                showPlayingUi();
                // Any pending poll is removed before a new one is scheduled, so only one
                // one-second loop runs at a time.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                // The bottom bar hides two seconds after playback starts.
                handler.postDelayed(hideBottomRunnable, 2000);
                playState = newState;
            }
            break;
            default:
                break;
        }
    }

    private void showPlayingUi() {
        ivStart.setVisibility(GONE);
        ivThumb.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    private void showLoadingUi() {
        ivStart.setVisibility(GONE);
        ivThumb.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    private void showPausedUi() {
        ivStart.setVisibility(VISIBLE);
        ivThumb.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void setBottomLayoutShow(boolean isShow) {
        llBottomLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ViewVideoPlay_rlIsLive:
                if (listener != null) {
                    listener.onLiveClick();
                }
                break;
            case R.id.ViewVideoPlay_rlBlank:
                if (listener != null) {
                    listener.onBlankClick();
                }
                // Removing the pending hide and posting it again makes the bar hide two seconds
                // after the latest tap, not the first one.
                handler.removeCallbacks(hideBottomRunnable);
                setBottomLayoutShow(true);
                handler.postDelayed(hideBottomRunnable, 2000);
                break;
            default:
                break;
        }
    }

    private Runnable hideBottomRunnable = new Runnable() {
        @Override
        public void run() {
            setBottomLayoutShow(false);
        }
    };

    /**
     * Each poll updates the label, the bar and the listener, then schedules the next poll only
     * while the position is below duration. For example, with duration 10000 a position of 9500
     * schedules another poll, and a position of 10000 ends the loop.
     */
    private void updateProgress() {
        int currentPosition = player.getCurrentPosition();
        tvCurrentTime.setText(TimeFormatter.formatDurationMillis(currentPosition));
        videoProgress.setProgress(currentPosition);
        if (listener != null) {
            listener.onProgress(currentPosition, duration);
        }
        if (currentPosition < duration) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * The no-argument Handler constructor uses the Looper of the thread that created it, which is
     * the thread that built this view, so updateProgress runs on that thread.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                updateProgress();
            }
        }
    }

    /**
     * Callbacks for taps on the live badge and the blank area, for playback completion, and for
     * each one-second progress poll in milliseconds.
     */
    public interface VideoPlayViewListener {
        void onLiveClick();

        void onBlankClick();

        void onPlayComplete();

        void onProgress(long progress, long duration);
    }
}
