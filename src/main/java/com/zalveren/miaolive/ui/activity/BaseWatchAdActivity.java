/*
 * Base class for screens that reward the user for watching an ad video. requestOrderId creates a
 * server order and then calls reportVideoWatch. reportVideoWatch sends a signed request, and on
 * success it refreshes the shared ad state in AdVideoHolder, plays a reward animation and credits
 * the session cash. The flow normally ends in the subclass's onAdWatchFinished. Subclasses share
 * state through the protected fields: adVideo or videoTime supply request values, and rewardIcon
 * and rewardText must be bound before a reward is shown.
 */
package com.zalveren.miaolive.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.AdVideoHolder;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.crypto.DesCipher;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.model.AdVideoInfo;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.HttpUtil;

import mg.com.mlive.mliveapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWatchAdActivity extends BaseActivity {

    /**
     * orderId comes from createOrder and is included in the sign; rewardClaimed blocks a second
     * report after the server has accepted one.
     */
    protected int orderId;
    protected boolean rewardClaimed;
    protected AdVideoInfo.SingleADVideo adVideo;
    protected int videoTime;
    /**
     * Subclasses must assign these views; rewardIcon's drawable must be an AnimationDrawable for
     * the cast in showRewardAnimation.
     */
    protected ImageView rewardIcon;
    protected TextView rewardText;

    protected void requestOrderId() {
        final User user = UserSession.getInstance().getUser();
        if (null == user) return;
        ApiRequest request = new ApiRequest("https://api.example/Activity/createOrder");
        request.putParam("useridx", user.getIdx());

        HttpUtil.postEncrypted(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int retNum, String retMsg) {
                // Only code 100 updates orderId; otherwise, or if parsing fails, the previous
                // value (0 at first) is used.
                if (retNum == 100) {
                    try {
                        JSONObject object = new JSONObject(retMsg);
                        orderId = object.getInt("orderid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The watch is reported whatever the order result was.
                reportVideoWatch();
            }
        });
    }


    protected void reportVideoWatch() {
        // Skips the request once a reward has been accepted, so repeated calls credit at most once
        // per activity instance.
        if (rewardClaimed) return;

        final User user = UserSession.getInstance().getUser();
        if (null == user) return;

        long timestamp = System.currentTimeMillis();
        String sign = "";
        try {
            // The sign source joins user idx, a fixed marker, orderId and the timestamp; e.g. idx
            // 42, order 7, time 1000 gives "42*_video_watch@71000". If encryption throws, sign
            // stays empty and the request is still sent.
            String signSource = user.getIdx() + "*_video_watch@" + orderId + timestamp;
            sign = DesCipher.encrypt("SIGN_KEY", signSource);

        } catch (Exception e) {
            e.printStackTrace();
        }

        final ApiRequest request = new ApiRequest("https://api.example/Activity/videoWatch");
        request.putParam("useridx", user.getIdx());
        // The subclass decides these values: WatchADActivity uses the ad's number and vnum when
        // adVideo is set, WatchGoogleAdActivity uses the configured video type and videoTime, and
        // any other case omits both params.
        if (this instanceof WatchADActivity && adVideo != null) {
            request.putParam("number", adVideo.getNumber());
        } else if (this instanceof WatchGoogleAdActivity) {
            request.putParam("number", AppConfigManager.getInstance().getAppConfig().getVideoType());
        }
        request.putParam("orderid", orderId);
        if (this instanceof WatchADActivity && adVideo != null) {
            request.putParam("vtime", adVideo.getVnum());
        } else if (this instanceof WatchGoogleAdActivity) {
            request.putParam("vtime", videoTime);
        }
        request.putParam("timestamp", timestamp);
        request.putParam("sign", sign);

        HttpUtil.postEncrypted(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int retNum, String retMsg) {
                // A non-100 code ends the flow without marking the reward claimed; a JSON error
                // after success ends it without calling onAdWatchFinished.
                if (retNum == 100) {
                    rewardClaimed = true;
                    try {
                        JSONObject object = new JSONObject(retMsg);
                        // The reward amount is read from a "retNum" field inside the response
                        // body.
                        final int reward = object.getInt("retNum");
                        refreshAdInfo();
                        if (reward > 0) {
                            Reward rr = new Reward(4, reward);
                            showRewardAnimation(rr);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cash is updated on the UI thread by adding the reward to the
                                    // User's current cash.
                                    UserSession.getInstance().setCash(user.getCash() + reward);
                                }
                            });
                        } else {
                            onAdWatchFinished();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    onAdWatchFinished();
                }
            }
        });


    }


    protected void refreshAdInfo() {
        final User user = UserSession.getInstance().getUser();
        if (null == user) {
            return;
        }

        // adShown stays true until a 100 response clears it, so a failed refresh leaves it set.
        AdVideoHolder.getInstance().setAdShown(true);
        ApiClient.getInstance().getVideoWatchList(user.getIdx(), new HttpCallback<AdVideoInfo>() {
            @Override
            public void onSuccess(int code, AdVideoInfo adVideoInfo) {
                if (code == 100) {
                    // A wcount of -1 from the server disables ads.
                    AdVideoHolder.getInstance().setAdEnabled(adVideoInfo.getWcount() != -1);
                    AdVideoHolder.getInstance().setAdVideoInfo(adVideoInfo);
                    AdVideoHolder.getInstance().setAdShown(false);
                }
            }
        });
    }


    protected abstract void onAdWatchFinished();

    protected void showRewardAnimation(Reward reward) {
        rewardIcon.setVisibility(View.VISIBLE);
        final AnimationDrawable drawable = (AnimationDrawable) rewardIcon.getDrawable();
        drawable.start();

        rewardText.setVisibility(View.VISIBLE);
        rewardText.setText(getResources().getString(R.string.add_coin_tip, reward.getCoin()));

        // The text rises 50dp over 1000 ms after a 500 ms delay, then fades over 500 ms after
        // another 500 ms delay. It starts at 500 ms, the fade starts at 2000 ms, and everything
        // ends at 2500 ms.
        ObjectAnimator translation = ObjectAnimator.ofFloat(rewardText, "translationY",
                0, -DeviceUtils.dpToPx(this, 50f)).setDuration(1000);
        translation.setStartDelay(500);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(rewardText,
                "alpha", 1, 0).setDuration(500);
        fadeOut.setStartDelay(500);
        final AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(translation).before(fadeOut);
        animationSet.start();

        // The listener is attached after start(), which still works because the set runs
        // asynchronously; its end hides both views and hands control to onAdWatchFinished.
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rewardText.setVisibility(View.INVISIBLE);
                if (drawable.isRunning()) drawable.stop();
                rewardIcon.setVisibility(View.INVISIBLE);
                onAdWatchFinished();
            }
        });
    }

    /**
     * No toolbar, title or content from the base; subclasses supply their own layout.
     */
    @Override
    public boolean useToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void initContent() {
        // do nothing
    }
}
