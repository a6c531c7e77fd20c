/*
 * Shows a floating anchor preview, a video player with a head-image cover, that the user can drag
 * and fling around the screen. Touches go through a GestureDetector whose listener moves the view
 * by changing its translation and feeds a shared VelocityTracker. A fling hands the view's
 * on-screen position to an OverScroller, and computeScroll keeps applying the scroller's positions
 * on each frame. If the fling ends with the view at or past a screen edge, the view is marked
 * dismissed, its player stops and it hides until reset is called. showAndPlay and showCover choose
 * between the live video and the cover image.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.rtmpplay.media.IjkVideoView;
import com.zalveren.rtmpplay.player.PlayerController;

import mg.com.mlive.mliveapp.R;

public class MainAnchorView extends FrameLayout {

    /**
     * The view moves under the finger, so raw event coordinates are relative to a moving origin;
     * this listener shifts them back so drag deltas and velocities are measured from a fixed
     * origin.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            velocityTracker.addMovement(e);
            lastX = downX = e.getX();
            lastY = downY = e.getY();
            // Touching the view during a fling stops it where it is, so the finger picks up the
            // view at its current spot.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            performClick();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Adds the translation made so far to the event. Example: down at x=100; the finger
            // moves 10 and the view follows, so the next event reads x=110 again in view space;
            // offsetting by lastX-downX=10 gives 120 and dx=10 rather than 0.
            e2.offsetLocation(lastX - downX, lastY - downY);
            velocityTracker.addMovement(e2);
            float newX = e2.getX();
            float newY = e2.getY();
            float dx = newX - lastX;
            float dy = newY - lastY;
            translateBy(dx, dy);

            lastX = newX;
            lastY = newY;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Uses the tracker's velocity in pixels per second, capped at the system maximum,
            // because it was fed the offset events; clearing it keeps samples from leaking into
            // the next gesture.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float xVelocity = velocityTracker.getXVelocity();
            float yVelocity = velocityTracker.getYVelocity();
            velocityTracker.clear();
            startFling(xVelocity, yVelocity);
            return true;
        }
    };

    private GestureDetector gestureDetector;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity, maxFlingVelocity;
    private OverScroller scroller;
    private float lastX, lastY;
    private float downX, downY;
    private int viewWidth, viewHeight;
    private boolean flinging;
    private boolean dismissed;
    private int screenWidth, screenHeight;

    private IjkVideoView videoView;
    private SimpleDraweeView headImage;

    private PlayerController playerController;

    public MainAnchorView(@NonNull Context context) {
        this(context, null);
    }

    public MainAnchorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainAnchorView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, gestureListener);
        velocityTracker = VelocityTracker.obtain();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context, new DecelerateInterpolator());
        screenWidth = ScreenUtils.getWidth();
        screenHeight = ScreenUtils.getHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = findViewById(R.id.sv_video);
        headImage = findViewById(R.id.sd_head);

        playerController = new PlayerController(getContext(), videoView);

        playerController.setOnPlayerStateListener(new PlayerController.OnPlayerStateListener() {
            @Override
            public void onPlayerState(int state) {
                updateCoverVisibility(state);
            }
        });

    }

    // The head image covers the video for every player state except 2
    private synchronized void updateCoverVisibility(int state) {
        if (state != 2) {
            headImage.setVisibility(VISIBLE);
        } else {
            headImage.setVisibility(GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from taking over the touch stream once dragging starts.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean up = event.getAction() == MotionEvent.ACTION_UP;
        // When release is neither a tap nor a fling, the detector returns false and the tracked
        // samples are dropped here.
        if (!gestureDetector.onTouchEvent(event)) {
            if (up) {
                velocityTracker.clear();
            }
        }
        return true;
    }

    private void startFling(float xVelocity, float yVelocity) {
        // A fling slower than the system minimum on both axes is ignored and the view stays where
        // it was dropped.
        if (Math.abs(xVelocity) < minFlingVelocity && Math.abs(yVelocity) < minFlingVelocity) {
            return;
        }
        // The scroller runs in screen coordinates, so lastX/lastY are reset to the screen position
        // and computeScroll turns each scroller step into a translation change.
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        int startX = locations[0];
        int startY = locations[1];
        lastX = startX;
        lastY = startY;
        // Bounds let the fling carry the view just fully off any edge: left edge at -viewWidth or
        // the screen width, top edge at -viewHeight or the screen height.
        int minX = -viewWidth;
        int maxX = screenWidth;
        int minY = -viewHeight;
        int maxY = screenHeight;
        flinging = true;
        scroller.fling(startX, startY, (int) xVelocity, (int) yVelocity, minX, maxX, minY, maxY);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        if (!flinging) return;
        if (scroller.computeScrollOffset()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            float dx = newX - lastX;
            float dy = newY - lastY;
            translateBy(dx, dy);
            lastX = newX;
            lastY = newY;
            postInvalidate();
        } else {
            flinging = false;
            int[] locations = new int[2];
            getLocationOnScreen(locations);
            // Once the fling ends, the view counts as dismissed only if it stopped at a bound.
            // Example: viewWidth 300, a hard fling left is clamped at x=-300, and -300 <= -300
            // holds.
            if (locations[0] <= -viewWidth || locations[0] >= screenWidth
                    || locations[1] <= -viewHeight || locations[1] >= screenHeight) {
                dismissed = true;
                stopPlayer();
                setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Clears the dismissed flag and moves the view back to its laid-out place; visibility and
     * playback are left as they are.
     */
    public void reset() {
        dismissed = false;
        setTranslationX(0);
        setTranslationY(0);
    }

    public boolean isDismissed() {
        return dismissed;
    }

    private void translateBy(float dx, float dy) {
        setTranslationX(getTranslationX() + dx);
        setTranslationY(getTranslationY() + dy);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The video surface is hidden and shown together with this container.
        videoView.setVisibility(visibility);
    }

    public void stopPlayer() {
        if (playerController.isPlaying()) {
            playerController.stop();
        }
    }

    public void showAndPlay(String videoUrl, String headImageUrl) {
        FrescoHelper.loadImage(headImageUrl, headImage);
        headImage.setVisibility(VISIBLE);

        // Only when the switch is on is the video played. A stream already playing the same URL is
        // kept and its cover removed; otherwise play starts, and the cover stays until the player
        // reports state 2.
        if (AppConfigManager.getInstance().isSwitchEnabled(SwitchId.SHOW_PUBLIC_ANCHOR)) {
            if (playerController.isPlaying()) {
                if (playerController.getUrl().equals(videoUrl)) {
                    headImage.setVisibility(GONE);
                    return;
                }
            } else {
                playerController.stop();
            }
            playerController.play(videoUrl);
        }

    }

    public void showCover(String headImageUrl){
        FrescoHelper.loadImage(headImageUrl, headImage);
        headImage.setVisibility(VISIBLE);
        // Hides only the video surface; the player is not stopped here.
        videoView.setVisibility(GONE);
    }

}
