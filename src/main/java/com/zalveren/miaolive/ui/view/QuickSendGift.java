package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.model.Gift;

import java.io.File;

/**
 * Combo button that follows a gift sent from the gift panel: the gift's icon inside a ring that
 * counts down five seconds. Each tap sends the same gift again through the GiftListener, whose
 * send restarts the count; when the count runs out the button hides and tells its
 * QuickSendGiftListener. While counting it shows the coin balance given to updateCash.
 */
public class QuickSendGift extends LinearLayout {

    private static final int MAX_PROGRESS = 100;
    private static final long COUNTDOWN_MS = 5000L;

    private final RoundProgressBar progressBar;
    private final SimpleDraweeView giftIcon;
    private final TextView cashView;
    private Gift gift;
    private int currentProgress;
    private ValueAnimator countdown;
    private GiftPanelView.GiftListener giftListener;
    private QuickSendGiftListener countDownListener;

    public QuickSendGift(Context context) {
        this(context, null);
    }

    public QuickSendGift(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSendGift(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout button = new FrameLayout(context);
        progressBar = new RoundProgressBar(context);
        progressBar.setMax(MAX_PROGRESS);
        button.addView(progressBar, new FrameLayout.LayoutParams(dp(64), dp(64)));
        giftIcon = new SimpleDraweeView(context);
        button.addView(giftIcon, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        addView(button, new LayoutParams(dp(64), dp(64)));

        cashView = new TextView(context);
        cashView.setTextColor(0xFFFFD24C);
        cashView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        cashView.setShadowLayer(3f, 0f, 1f, 0x99000000);
        cashView.setSingleLine(true);
        cashView.setVisibility(GONE);
        addView(cashView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gift != null && currentProgress > 0 && giftListener != null) {
                    giftListener.onSendGift(gift);
                }
            }
        });
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void setGiftListener(GiftPanelView.GiftListener giftListener) {
        this.giftListener = giftListener;
    }

    public void setCountDownListener(QuickSendGiftListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * Remaining countdown out of 100; 0 when not counting.
     */
    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Takes the gift just sent and starts the countdown again. Visibility is the room's to set.
     */
    public void showGift(Gift gift) {
        this.gift = gift;
        loadIcon(gift);
        startCountdown();
    }

    /**
     * The gift panel has closed with this gift selected: a count still running for the same gift
     * starts again, so the full time shows on screen.
     */
    public void onPanelHidden(Gift gift) {
        if (this.gift != null && gift != null && currentProgress > 0
                && this.gift.getGiftId() == gift.getGiftId()) {
            startCountdown();
        }
    }

    public void updateCash(String cash) {
        cashView.setText(cash);
        cashView.setVisibility(TextUtils.isEmpty(cash) ? GONE : VISIBLE);
    }

    /**
     * Ends the countdown silently and forgets the gift.
     */
    public void stop() {
        cancelCountdown();
        setProgress(0);
        gift = null;
    }

    private void startCountdown() {
        cancelCountdown();
        countdown = ValueAnimator.ofInt(MAX_PROGRESS, 0);
        countdown.setDuration(COUNTDOWN_MS);
        countdown.setInterpolator(new LinearInterpolator());
        countdown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((int) animation.getAnimatedValue());
            }
        });
        countdown.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                countdown = null;
                setProgress(0);
                gift = null;
                setVisibility(GONE);
                if (countDownListener != null) {
                    countDownListener.markGiftPending();
                }
            }
        });
        setProgress(MAX_PROGRESS);
        countdown.start();
    }

    private void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    private void setProgress(int progress) {
        currentProgress = progress;
        progressBar.setProgress(progress);
    }

    private void loadIcon(Gift gift) {
        if (gift == null) {
            return;
        }
        String path = GiftManager.getInstance(getContext()).getGiftIconPath(gift.getGiftId());
        if (new File(path).exists()) {
            giftIcon.setImageURI("file://" + path);
        } else if (!TextUtils.isEmpty(gift.getIcon())) {
            giftIcon.setImageURI(gift.getIcon());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    public interface QuickSendGiftListener {

        /**
         * The countdown has run out and the button has hidden itself: keep it hidden until the
         * next gift is sent.
         */
        void markGiftPending();
    }
}
