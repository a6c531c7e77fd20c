package com.zalveren.miaolive.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.callback.GiftSendListener;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.PendingGiftCache;
import com.zalveren.miaolive.model.Gift;

import java.io.File;
import java.util.List;

/**
 * Intercept-gift button, the counterpart of FollowSendGift for the gifts in PendingGiftCache: a
 * tap sends the shown gift through the listener, and with several gifts the button shows each in
 * turn for 3 seconds. It hides once the cache is empty.
 */
public class InterceptSendGift extends RelativeLayout {

    private final SimpleDraweeView giftIcon;
    private Gift gift;
    private GiftSendListener giftListener;
    private AnimatorSet pulse;

    /**
     * Shows the gift after the current one in the cache, wrapping at the end, and repeats every
     * 3000 ms while more than one gift remains.
     */
    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            List<Gift> gifts = PendingGiftCache.getInstance().getGifts();
            if (!showNextGift(gifts.indexOf(gift), gifts)) {
                return;
            }
            if (gifts.size() > 1) {
                postDelayed(this, 3000);
            }
        }
    };

    public InterceptSendGift(Context context) {
        this(context, null);
    }

    public InterceptSendGift(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptSendGift(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics()));
        giftIcon = new SimpleDraweeView(context);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(giftIcon, params);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift();
            }
        });
    }

    public void setSectionGiftListener(GiftSendListener giftListener) {
        this.giftListener = giftListener;
    }

    private void sendGift() {
        if (gift == null || PendingGiftCache.getInstance().getGifts().isEmpty()) {
            return;
        }
        // A tap restarts the rotation so the gift just sent stays in view.
        if (PendingGiftCache.getInstance().getGifts().size() > 1) {
            removeCallbacks(cycleRunnable);
            postDelayed(cycleRunnable, 3000);
        }
        if (giftListener != null) {
            giftListener.onGiftSend(gift);
        }
        if (pulse == null) {
            pulse = new AnimatorSet();
            pulse.playTogether(ObjectAnimator.ofFloat(giftIcon, "scaleX", 1.0f, 1.1f, 1.0f),
                    ObjectAnimator.ofFloat(giftIcon, "scaleY", 1.0f, 1.1f, 1.0f));
            pulse.setDuration(100);
            pulse.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        if (pulse.isRunning()) {
            pulse.cancel();
        }
        pulse.start();
    }

    public void showGift(int giftId) {
        PendingGiftCache cache = PendingGiftCache.getInstance();
        if (!cache.addGift(giftId)) {
            return;
        }
        int size = cache.getGifts().size();
        // The first gift is shown; the second starts the rotation, which later ones join.
        if (size > 1) {
            if (size == 2) {
                postDelayed(cycleRunnable, 3000);
            }
            return;
        }
        gift = cache.findGift(giftId);
        setVisibility(VISIBLE);
        loadIcon(gift);
    }

    public void onGiftRemoved(int giftId) {
        PendingGiftCache cache = PendingGiftCache.getInstance();
        List<Gift> gifts = cache.getGifts();
        if (gifts.isEmpty()) {
            return;
        }
        int index = gifts.indexOf(gift);
        Gift removed = cache.removeGift(giftId);
        if (removed == gift) {
            removeCallbacks(cycleRunnable);
            showNextGift(index - 1, gifts);
            if (gifts.size() > 1) {
                postDelayed(cycleRunnable, 3000);
            }
        }
        if (gifts.isEmpty()) {
            removeCallbacks(cycleRunnable);
            gift = null;
            setVisibility(GONE);
        }
    }

    /**
     * Shows the gift after index (the first one for -1); false for an empty list.
     */
    private boolean showNextGift(int index, List<Gift> gifts) {
        if (gifts.isEmpty()) {
            return false;
        }
        index++;
        if (index >= gifts.size() || index < 0) {
            index = 0;
        }
        gift = gifts.get(index);
        loadIcon(gift);
        return true;
    }

    /**
     * The downloaded icon file when there is one, else the gift's hot icon.
     */
    private void loadIcon(Gift gift) {
        if (gift == null) {
            return;
        }
        String path = GiftManager.getInstance(getContext()).getGiftIconPath(gift.getGiftId());
        if (new File(path).exists()) {
            giftIcon.setImageURI("file://" + path);
        } else {
            giftIcon.setImageURI(gift.getHotIcon());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(cycleRunnable);
    }
}
