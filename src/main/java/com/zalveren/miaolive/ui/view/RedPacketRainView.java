/*
 * Drops a rain of 31 tappable red-packet images diagonally from upper right to lower left across
 * the screen, each on its own timed path. setRedPacketType must run first: it rebuilds the image
 * children and fills bombViews, in whose index order onLayout also records each image's end point.
 * startRain then posts one delayed handler message per index, and dropPacket animates that image
 * toward its stored end point. Taps play the image's frame animation and report onUnpackStart. The
 * end of the last image's fall reports onUnpackStop.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.miaolive.callback.StartStopListener;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.Random;

import mg.com.mlive.mliveapp.R;

public class RedPacketRainView extends RelativeLayout {

    private int screenWidth;
    private int packetType;
    /**
     * Fixes the length of all three arrays, the number of child images and the message codes 0..30
     * that startRain posts.
     */
    private int packetCount = 31;
    /**
     * Together with isLive this gates taps: a tap is ignored only when locked is true and isLive
     * is false.
     */
    private boolean locked = false;
    private boolean isLive;

    /**
     * Per-index fall targets written by onLayout and read by dropPacket; the index matches
     * bombViews only while the children are exactly the images added by addBombViews.
     */
    private int[] packetWidths;
    private float[] packetHeights;
    private ImageView[] bombViews;
    private Context context;
    private Random random;
    /**
     * The handler holds the view weakly, so delayed drop messages still queued do not keep a
     * detached view alive.
     */
    private RainHandler handler = new RainHandler(this);
    private StartStopListener redPacketListener;

    public RedPacketRainView(Context context) {
        this(context, null);
    }


    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFields();
    }


    private void initFields() {
        bombViews = new ImageView[packetCount];
        packetWidths = new int[packetCount];
        packetHeights = new float[packetCount];
        screenWidth = ScreenUtils.getWidth();
        random = new Random();
    }


    /**
     * Creates packetCount 70dp images, all sharing one background chosen by packetType (type 1 or
     * any other value), and records each in bombViews at its child index.
     */
    private void addBombViews() {
        for (int i = 0; i < packetCount; i++) {
            ImageView bomb = new ImageView(context);
            bomb.setBackgroundResource(packetType == 1 ? R.drawable.bomb : R.drawable.bomb_new);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    DeviceUtils.dpToPx(context, 70), DeviceUtils.dpToPx(context, 70));
            bomb.setLayoutParams(layoutParams);
            addView(bomb);
            bombViews[i] = bomb;
            bomb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locked && !isLive) return;
                    // The cast needs both bomb backgrounds to be AnimationDrawable resources;
                    // starting it plays the tap frames on that image only.
                    AnimationDrawable drawable = (AnimationDrawable) bomb.getBackground();
                    drawable.start();
                    if (null != redPacketListener) redPacketListener.onUnpackStart();
                }
            });
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ImageView) {
                // Picks a start x between half and seven sixths of the screen width; with width
                // 1080 this is nextInt(721) + 540, so 540..1260, placing some images partly off
                // the right edge.
                int left = random.nextInt((screenWidth + screenWidth / 6) - (screenWidth / 2) + 1) + screenWidth / 2;
                // Each image starts just above the top edge, fully hidden.
                int top = -v.getMeasuredHeight();
                // The x target is used negated, so the image ends just past the left edge. With
                // left 600 and a 210 px image it moves to x -810 and y 3.7 * 600 - 210 = 2010, so
                // images starting further right fall further.
                packetWidths[i] = left + v.getMeasuredWidth();
                packetHeights[i] = 3.7f * left - v.getMeasuredHeight();
                v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
            }
        }
    }


    public void setRedPacketListener(StartStopListener redPacketListener) {
        this.redPacketListener = redPacketListener;
    }


    public void startRain() {
        // Message i fires after i * 300 ms, so the 31 images launch over 9 seconds, with the last
        // one starting at 9000 ms.
        for (int i = 0; i < packetCount; i++) handler.sendEmptyMessageDelayed(i, i * 300);
    }


    public void stopRain() {
        // Removes only drops not yet launched; images already animating are left to their
        // ViewPropertyAnimator.
        for (int i = 0; i < packetCount; i++) handler.removeMessages(i);
        clearAnimation();
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }


    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setRedPacketType(int type) {
        packetType = type;
        // The views of an earlier round go, so the children stay the packetCount bomb views.
        removeAllViews();
        addBombViews();
    }


    private void dropPacket(Message msg) {
        int i = msg.what;
        invalidate();
        // A zero target means onLayout never set this index, so a fixed path to x -820 and y 2500
        // is used instead.
        if (packetWidths[i] == 0 || packetHeights[i] == 0) {
            packetWidths[i] = 820;
            packetHeights[i] = 2500f;
        }
        ViewPropertyAnimator animator = bombViews[i].animate().x(-packetWidths[i]).y(packetHeights[i]);
        // Every image falls at constant speed for 4 seconds, so with the 300 ms stagger about 14
        // are moving at once.
        animator.setDuration(4000).setInterpolator(new LinearInterpolator());

        // Only the last image launched gets a listener, so onUnpackStop fires once, when it ends
        // about 13 seconds after startRain.
        if (i == packetCount - 1) {
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (null != redPacketListener) {
                        redPacketListener.onUnpackStop();
                    }
                    clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private static class RainHandler extends Handler {

        private WeakReference<RedPacketRainView> viewRef;

        public RainHandler(RedPacketRainView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RedPacketRainView rainView = viewRef.get();
            // The view may already have been collected while the message waited, in which case the
            // drop is skipped.
            if (null == rainView) return;
            rainView.dropPacket(msg);
        }
    }

}
