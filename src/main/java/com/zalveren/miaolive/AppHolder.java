/*
 * The application class starts the image, crash, web-view, HTTP cache, social, analytics and ads
 * libraries when the process starts. It then holds process-wide flags and objects that other code
 * reads through getInstance. It registers an ActivityTracker, and getCurrentActivity,
 * isActivityVisible and finishAllActivities forward to it. The tracker in turn reads sFirstLaunch
 * and getStartTime from here. Apart from those, the members are plain accessors.
 */
package com.zalveren.miaolive;

import android.app.Activity;
import android.net.http.HttpResponseCache;

import androidx.multidex.MultiDexApplication;

import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.tencent.smtt.sdk.QbSdk;
import com.zalveren.miaolive.manager.NotificationHelper;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.model.VIPExpired;
import com.zalveren.miaolive.util.CrashHandler;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.tune.Tune;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterConfig;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

public class AppHolder extends MultiDexApplication {

    /**
     * While this is true, ActivityTracker hands each newly created activity to
     * AppUtils.handleFirstLaunch instead of tracking it.
     */
    public static boolean sFirstLaunch = true;
    /**
     * Assigned in onCreate, so getInstance returns null before then; ActivityTracker checks for
     * that.
     */
    private static AppHolder sInstance;
    public static AppHolder getInstance() {
        return sInstance;
    }
    private SplashAd splashAd;
    private VIPExpired vipExpired;
    /**
     * configured starts true and the other four flags start false.
     */
    private boolean adsEnabled, notifyEnabled, anchorReady, configured = true,pendingLogin;
    private final String twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    private final String twitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    private final String admobAppId = "YOUR_ADMOB_APP_ID";
    private int retryCount;
    private ActivityTracker activityTracker;
    private boolean inBackground;
    private Anchor anchor;
    /**
     * Stays 0 until setStartTime is called. ActivityTracker subtracts it from
     * System.currentTimeMillis to get the online minutes it reports.
     */
    private long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run later in onCreate, and anything after it, can reach the
        // application through getInstance.
        sInstance = this;
        FrescoHelper.initFresco(this);
        Tune.init(this, "YOUR_TUNE_ADVERTISER_ID", "YOUR_TUNE_CONVERSION_KEY");
        CrashHandler.getInstance().init(getApplicationContext());
        activityTracker = new ActivityTracker();
        // Application onCreate runs before any activity is created, so the tracker sees every
        // activity's lifecycle from the start.
        registerActivityLifecycleCallbacks(activityTracker);
        // Initialize the tencent webView sdk
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
            }
        };
        // Both callbacks are empty, so startup neither waits for nor reacts to the web-view core
        // finishing.
        QbSdk.initX5Environment(getApplicationContext(), preInitCallback);

        try {
            File httpCacheDir = FileUtils.getCacheDirectory(this, "SVGA");
            long httpCacheSize = 128 * 1024 * 1024; // 128 MiB
            // After install, HttpURLConnection responses are cached in that directory up to the
            // given size. Any exception here is printed, and startup continues without the cache.
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TwitterAuthConfig twitterAuthConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
        TwitterConfig config = new TwitterConfig.Builder(this)
                .twitterAuthConfig(twitterAuthConfig)
                .build();
        Twitter.initialize(config);
        // The guard avoids initialising the Facebook SDK a second time when it is already set up.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        UMConfigure.init(this, 1, "");
        MobileAds.initialize(this, admobAppId);
        // Errors that RxJava cannot deliver to a subscriber are printed instead of going to the
        // default handling, which would pass them to the thread's uncaught-exception handler.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
        NotificationHelper.createChannel();
    }

    @Override
    public void onTrimMemory(int level) {
        setInBackground(false);
        super.onTrimMemory(level);
        // Image memory caches are dropped only at the moderate and complete trim levels.
        // Exceptions from the pipeline are swallowed so the callback never throws them.
        if (level >= TRIM_MEMORY_MODERATE) {
            try {
                ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            }catch (Exception ignore){

            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // This is the same cache clear as in onTrimMemory, done here at every call.
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
        }catch (Exception ignore){

        }
    }

    public Anchor getAnchor() {
        return anchor;
    }

    /**
     * After every call anchorReady is true; only setAnchorReady can make it false again.
     */
    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
        if (anchorReady) return;
        anchorReady = true;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public SplashAd getSplashAd() {
        return splashAd;
    }

    public void setSplashAd(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    public VIPExpired getVipExpired() {
        return vipExpired;
    }

    public void setVipExpired(VIPExpired vipExpired) {
        this.vipExpired = vipExpired;
    }

    public boolean isPendingLogin() {
        return pendingLogin;
    }

    public void setPendingLogin(boolean pendingLogin) {
        this.pendingLogin = pendingLogin;
    }

    public Activity getCurrentActivity() {
        // Returns null before onCreate has created the tracker.
        if (activityTracker == null) return null;
        return activityTracker.getCurrentActivity();
    }

    public void setAnchorReady(boolean anchorReady) {
        this.anchorReady = anchorReady;
    }

    public boolean isActivityVisible() {
        // Returns false before onCreate has created the tracker.
        if (activityTracker == null) return false;
        return activityTracker.isForeground();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    /**
     * Does nothing before onCreate has created the tracker.
     */
    public void finishAllActivities() {
        if (activityTracker != null) {
            activityTracker.finishActivities();
        }
    }
}
