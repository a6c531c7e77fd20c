/*
 * Loads an interstitial ad through the Google Mobile Ads SDK, shows it as soon as it is ready, and
 * decides on close whether to ask for a reward. onCreate reads the watchGoogleAdAddCash extra,
 * which defaults to true, then builds the ad and starts loading while a progress bar is visible. A
 * failed load shows a toast and closes the screen. Closing a shown ad calls requestOrderId() when
 * addCash is set, and otherwise just closes.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

/**
 * 看广告
 */
public class WatchGoogleAdActivity extends BaseWatchAdActivity {

    private ProgressBar progressBar;
    private InterstitialAd rewardedAd;

    private final String tag = getClass().getSimpleName();
    private final String adUnitIdPrimary = "ca-app-pub-0000000000000000/0000000000";
    private final String adUnitIdSecondary = "ca-app-pub-0000000000000000/0000000000";
    private final String adUnitIdTertiary = "ca-app-pub-0000000000000000/0000000000";

    private boolean adLoaded = false;

    /**
     * Decides whether closing the ad leads to requestOrderId(); when false, the screen simply
     * closes.
     */
    private boolean addCash = true;

    @Override
    public void initContent() {
        setContentView(R.layout.activity_watch_google_ad);
        progressBar = findViewById(R.id.WatchGoogleAd_videoProgress);
        rewardIcon = findViewById(R.id.WatchAd_ivOpenBox);
        rewardText = findViewById(R.id.WatchAd_tvAddCoupon);
    }

    @Override
    protected void onAdWatchFinished() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent, addCash keeps its default of true.
        if (intent != null)
            addCash = intent.getBooleanExtra("watchGoogleAdAddCash", true);
        rewardedAd = new InterstitialAd(this);
        loadRewardedAd();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing the listener keeps late load or close callbacks from acting on a destroyed
        // activity.
        if (rewardedAd != null)
            rewardedAd.setAdListener(null);
        super.onDestroy();
    }

    private void loadRewardedAd() {
        Log.e(tag, "loadRewardedVideoAd");
        rewardedAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        rewardedAd.loadAd(new AdRequest.Builder().build());
        rewardedAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // isLoaded() is checked again before show(), so the progress bar disappears only
                // when the ad is actually displayed.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                ToastUtil.showToast("failed to load ad page");
                // A failed load never reaches requestOrderId(), so no reward is asked for.
                onAdWatchFinished();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // This runs after the user dismisses the shown ad. It is the only path to a reward
                // request in this screen.
                if (addCash)
                    requestOrderId();
                else
                    onAdWatchFinished();
            }
        });
        // The progress bar is hidden again only in onAdLoaded() when rewardedAd.isLoaded() is
        // true. After onAdFailedToLoad the screen closes.
        progressBar.setVisibility(View.VISIBLE);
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
