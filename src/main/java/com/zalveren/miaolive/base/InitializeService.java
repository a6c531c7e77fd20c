/*
 * Background IntentService that, on receiving the INIT action, initializes third-party SDKs: the
 * Fresco image pipeline, Tune tracking, the crash handler, the Tencent X5 web environment and the
 * Twitter kit. A null intent or any other action is ignored. The work runs on the IntentService
 * worker thread, off the main thread, with each init call executing in the order written.
 */
package com.zalveren.miaolive.base;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.QbSdk;
import com.zalveren.miaolive.util.CrashHandler;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.LogUtil;
import com.tune.Tune;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

/**
 * 在后台线程中初始化SDK
 */
public class InitializeService extends IntentService {

    private final String twitterKey = "YOUR_TWITTER_CONSUMER_KEY";
    private final String twitterSecret = "YOUR_TWITTER_CONSUMER_SECRET";

    public InitializeService() {
        super("InitializeService");
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Putting the constant first keeps a null action from throwing.
            if ("com.zalveren.miaolive.base.action.INIT".equals(action)) {
                initSdks();
            }
        }
    }


    private void initSdks() {
        LogUtil.info("InitializeService", "start init");
        FrescoHelper.initFresco(getApplicationContext());
        Tune.init(getApplicationContext(), "YOUR_TUNE_ADVERTISER_ID", "YOUR_TUNE_CONVERSION_KEY");
        CrashHandler.getInstance().init(getApplicationContext());
        // Both callbacks are empty, so neither X5 view nor core completion is acted on here.
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {

            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), callback);
        // This is logged before Twitter is initialized, so the finish message comes before the
        // last init step.
        LogUtil.info("InitializeService", "finish init");
        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterKey, twitterSecret);
        Twitter.initialize(new TwitterConfig.Builder(this)
                .twitterAuthConfig(authConfig).build());
    }
}
