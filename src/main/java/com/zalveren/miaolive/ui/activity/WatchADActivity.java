/*
 * Plays one randomly chosen advertisement video in full screen and asks for a reward order once
 * enough of it has been watched. onCreate reads the AdVideoInfo extra, wires the player listener
 * and starts playback. The chosen video's vnum becomes the second at which requestOrderId() is
 * called, or -1 to wait until playback ends. A shared Handler hides the system UI two seconds
 * after playback starts and again after each tap on the video. On destroy the player is released,
 * and the watch is reported if no reward was claimed.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalveren.miaolive.model.AdVideoInfo;
import com.zalveren.miaolive.ui.view.VideoPlayView;
import com.zalveren.miaolive.util.ListUtils;

import mg.com.mlive.mliveapp.R;

/**
 * 看广告
 */
public class WatchADActivity extends BaseWatchAdActivity {

    private RelativeLayout mainView;
    private ImageView closeButton;
    /**
     * Second of playback that triggers the order request; -1 makes the request wait for
     * onPlayComplete instead.
     */
    private int closeAtSecond;
    /**
     * Last whole second handled by onProgress, so that each second is acted on only once.
     */
    private int lastSecond;
    private VideoPlayView videoView;
    private AdVideoInfo adVideoInfo;
    private String tag = getClass().getSimpleName();
    /**
     * Tracks whether the system UI is currently shown, as last set by setUiVisible.
     */
    private boolean uiVisible = true;
    private final Handler handler = new Handler();
    private final Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            setUiVisible(false);
        }
    };

    @Override
    public void initContent() {
        setContentView(R.layout.activity_watch_ad);
        videoView = findViewById(R.id.WatchAd_videoView);
        mainView = findViewById(R.id.WatchAd_mainView);
        closeButton = findViewById(R.id.WatchAd_ivClose);
        rewardIcon = findViewById(R.id.WatchAd_ivOpenBox);
        rewardText = findViewById(R.id.WatchAd_tvAddCoupon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onAdWatchFinished() {
        // Only in completion mode does this close the screen. In progress mode, onPlayComplete
        // does it.
        if (closeAtSecond == -1)
            finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyStatusBarStyle(getWindow());
        // videoView must already be set from initContent at this point, because both calls below
        // use it.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        adVideoInfo = (AdVideoInfo) intent.getSerializableExtra("adVideoInfo");
        // The listener is attached before play() so that no progress or completion callback is
        // missed.
        setupVideoListener();
        playRandomAd();
    }

    private void playRandomAd() {
        // With a missing or empty list nothing plays and no hide is scheduled, so the screen stays
        // open until the close button is tapped.
        if (adVideoInfo != null && adVideoInfo.getList().size() > 0) {
            int index = ListUtils.randomInt(0, adVideoInfo.getList().size() - 1);
            adVideo = adVideoInfo.getList().get(index);
            videoView.play(adVideo.getUrl());
            // closeAtSecond is read from the video picked here, so it changes with each random
            // choice.
            closeAtSecond = adVideo.getVnum();
            handler.postDelayed(hideUiRunnable, 2000);
        }
    }

    private void setupVideoListener() {
        videoView.setIsLoop(false);
        videoView.setVideoPlayViewListener(new VideoPlayView.VideoPlayViewListener() {
            @Override
            public void onBlankClick() {
                setUiVisible(true);
            }

            @Override
            public void onLiveClick() {
            }

            @Override
            public void onPlayComplete() {
                adVideoInfo.setLastWatchIndex(adVideoInfo.getCurrentWatchIndex());
                // In completion mode the order is requested only here. In progress mode it was
                // already requested during playback, so the screen just closes.
                if (closeAtSecond == -1)
                    requestOrderId();
                else
                    finish();
            }

            @Override
            public void onProgress(long playPosition, long totalDuration) {
                // Positions are in milliseconds, so 5400 and 5999 both give second 5. Repeated
                // callbacks within that second return early, so a vnum of 5 calls requestOrderId()
                // exactly once. A value of -1 never matches any non-negative second.
                int nowSecond = (int) (playPosition / 1000);
                if (lastSecond == nowSecond)
                    return;
                lastSecond = nowSecond;
                if (nowSecond == closeAtSecond)
                    requestOrderId();
            }
        });
    }

    private void setUiVisible(boolean visible) {
        mainView.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (visible) {
            // Removing the pending hide first keeps at most one queued, so each tap restarts the
            // two-second timer.
            handler.removeCallbacks(hideUiRunnable);
            handler.postDelayed(hideUiRunnable, 2000);
        }
        uiVisible = visible;
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending hide stops it from running against views of a destroyed screen.
        handler.removeCallbacks(hideUiRunnable);
        videoView.release();
        super.onDestroy();
        if (! rewardClaimed)
            reportVideoWatch();
    }

    @Override
    public boolean useToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        return null;
    }
}
