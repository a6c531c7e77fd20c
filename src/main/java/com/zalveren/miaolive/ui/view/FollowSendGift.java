/*
 * Shows one gift icon from the shared SelectedGiftCache as a tappable button; a tap hands the
 * shown gift to the GiftSelectListener and plays a short pulse on the icon. When the cache holds
 * two or more gifts, cycleRunnable moves the shown gift through the list every 3000 ms. showGift,
 * onGiftRemoved and clearGift keep the shown gift, the cache and that timer in step. The icon
 * loads from the local file GiftManager reports for the gift id when that file exists, otherwise
 * from the gift's hot icon URI. The child views are looked up in onFinishInflate, so inflation
 * must finish before showGift runs or a click arrives.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.callback.GiftSelectListener;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.PendingGiftCache;
import com.zalveren.miaolive.manager.SelectedGiftCache;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.SharedPrefs;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * 关注送礼按钮：点击送出当前礼物，多个礼物时每3秒轮换显示。
 */

public class FollowSendGift extends RelativeLayout {

    /**
     * Kept for the SharedPrefs reads and writes in showGift.
     */
    private Context context;


    /**
     * The gift currently displayed and sent on click; null until showGift adds the first gift, and
     * null again after clearGift.
     */
    private Gift gift;
    private SimpleDraweeView giftIcon;
    private GiftSelectListener giftListener;
    private TextView tipView;

    /**
     * Finds the shown gift's position in the cache and shows the one after it, wrapping to the
     * start; if the shown gift is no longer listed, indexOf gives -1 and position 0 is shown. It
     * reposts itself only while more than one gift remains, so the cycle ends once a single gift
     * is left.
     */
    private Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            List<Gift> gifts = SelectedGiftCache.getInstance().getGifts();
            int index = gifts.indexOf(gift);
            if (!showNextGift(index, gifts)) {
                return;
            }
            if (gifts.size() > 1) {
                postDelayed(this, 3000);
            }
        }


    };


    public FollowSendGift(Context context) {
        this(context, null);
    }

    public FollowSendGift(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowSendGift(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Any tap hides the daily tip at once, before the gift is sent.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(),"Room_follow_gift_icon_click");
                tipView.setVisibility(View.GONE);
                sendGift();

            }
        });
    }


    /**
     * Built on the first send and reused by later taps.
     */
    private AnimatorSet animatorSet;

    private void sendGift() {
        // Nothing to send before showGift has set a gift.
        if (gift == null) {
            return;
        }


        List<Gift> gifts = SelectedGiftCache.getInstance().getGifts();
        if (gifts.size() == 0) {
            return;
        }

        // A tap restarts the rotation timer, so the gift just sent stays up for a full 3000 ms;
        // removing the callback first leaves only one pending run.
        if (gifts.size() > 1) {
            removeCallbacks(cycleRunnable);
            postDelayed(cycleRunnable, 3000);
        }

        if (giftListener != null) {
            giftListener.onGiftSelected(gift);
        }


        // Pulse the icon 1.0 to 1.1 and back to 1.0 on both axes over 100 ms.
        if (animatorSet == null) {
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(giftIcon, "scaleX", 1.0f, 1.1f, 1.0f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(giftIcon, "scaleY", 1.0f, 1.1f, 1.0f);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnim, scaleYAnim);
            animatorSet.setDuration(100);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        // A running pulse is cancelled so rapid taps each restart it from the beginning.
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        animatorSet.start();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        giftIcon = findViewById(R.id.sd_follow_gift_icon);
        tipView = findViewById(R.id.tv_follow_tip);
    }


    public void showGift(int giftId) {

        // Read before the cache changes; the button becomes visible only if pending gifts exist
        // when the first gift is added.
        boolean hasPendingGift = ListUtils.isNotEmpty(PendingGiftCache.getInstance().getGifts());

        SelectedGiftCache cache = SelectedGiftCache.getInstance();

        // When addGift returns false nothing is shown or scheduled.
        if (!cache.addGift(giftId)) {
            return;
        }



        int size = cache.getGifts().size();

        // Later gifts leave the shown gift in place. Only reaching two gifts starts the cycle,
        // because from then on cycleRunnable reposts itself; adding a third finds size 3 and
        // schedules nothing new.
        if (size > 1) {
            if (size == 2) {
                postDelayed(cycleRunnable, 3000);
            }
            return;
        }

        // The first gift in the cache becomes the shown gift.
        gift = cache.findGift(giftId);

        setVisibility(hasPendingGift ? VISIBLE : GONE);

        if (new File(GiftManager.getInstance(getContext()).getGiftIconPath(giftId)).exists()) {
            giftIcon.setImageURI("file://" + GiftManager.getInstance(getContext()).getGiftIconPath(giftId));

        } else {
            String uri = GiftManager.getInstance(getContext()).findGift(giftId).getHotIcon();

            giftIcon.setImageURI(uri);
        }

        // 每天只显示一次提示
        String format = SimpleDateFormat.getDateInstance().format(new Date(System.currentTimeMillis()));
        // The key is today's date in the default locale's format, so the default true means this
        // day has no entry yet. Writing false straight away limits the tip to one 1500 ms display
        // per day.
        if (SharedPrefs.getBoolean(context, format, true)) {
            SharedPrefs.putBoolean(context, format, false);

            tipView.setVisibility(VISIBLE);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipView.setVisibility(GONE);
                }
            }, 1500);

        }


    }


    /**
     * The shown gift's index is taken before removal. If the shown gift was removed, the timer
     * stops and showNextGift gets index - 1, so its increment lands back on that same position in
     * gifts, wrapping to 0 past the end. The view resets through clearGift only when gifts reports
     * no entries.
     */
    public void onGiftRemoved(int giftId) {

        SelectedGiftCache cache = SelectedGiftCache.getInstance();
        List<Gift> gifts = cache.getGifts();
        if (gifts.size() <= 0) {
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

        if (gifts.size() > 0) {
            return;
        }

        clearGift();

    }

    /**
     * Empties the shared cache, stops rotation, forgets the shown gift and hides the button, so
     * the next showGift acts as the first gift again.
     */
    public void clearGift() {
        SelectedGiftCache.getInstance().clear();
        removeCallbacks(cycleRunnable);
        gift = null;
        setVisibility(GONE);
    }

    public void setGiftVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Steps one past index, wrapping to 0 at the end, and shows that gift's icon. An index of -1
     * shows position 0. Returns false only for an empty list, which cycleRunnable takes as the
     * signal to stop.
     */
    private boolean showNextGift(int index, List<Gift> gifts) {

        if (gifts.size() == 0) {
            return false;
        }

        index++;

        if (index >= gifts.size()) {
            index = 0;
        }

        this.gift = gifts.get(index);

        if (new File(GiftManager.getInstance(getContext()).getGiftIconPath(gift.getGiftId())).exists()) {
            giftIcon.setImageURI("file://" + GiftManager.getInstance(getContext()).getGiftIconPath(gift.getGiftId()));

        } else {
            String uri = GiftManager.getInstance(getContext()).findGift(gift.getGiftId()).getHotIcon();
            giftIcon.setImageURI(uri);
        }

        return true;
    }

    public void setFollowGiftListener(GiftSelectListener followGiftListener) {
        this.giftListener = followGiftListener;

    }


}
