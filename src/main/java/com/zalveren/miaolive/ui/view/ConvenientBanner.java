/*
 * Stacks a CBLoopViewPager, an optional bottom shadow and a row of indicator dots in one
 * RelativeLayout. They are added in that order so the dots draw above the rest. setPages builds
 * the CBPageAdapter and hands it to the pager. setPageIndicator makes one dot per data item, and
 * each page selection repaints the dots from the pager's data index. Auto-turning is a Runnable
 * that reposts itself while the turning flag is set; a touch pauses it, the end of the touch
 * restarts it, and detaching stops it.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalveren.miaolive.third.banner.BannerHolderCreator;
import com.zalveren.miaolive.third.banner.OnItemClickListener;
import com.zalveren.miaolive.ui.adapter.CBPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pages built by a BannerHolderCreator from a data list, with a row of dots showing
 * the current page. It can loop, turn pages by itself every given interval (pausing while
 * touched), refuse manual paging, draw a shadow at the bottom, and report taps by data index.
 */
public class ConvenientBanner extends RelativeLayout {

    /**
     * Used by setPageIndicatorAlign: ALIGN_PARENT_LEFT puts the dots at the left, any other value
     * centres them.
     */
    public enum Alignment {
        ALIGN_PARENT_LEFT, CENTER_HORIZONTAL
    }

    /**
     * The same alignments under the other name the callers use.
     */
    public static final class PageIndicatorAlign {
        public static final Alignment ALIGN_PARENT_LEFT = Alignment.ALIGN_PARENT_LEFT;

        private PageIndicatorAlign() {
        }
    }

    private final CBLoopViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final View shadowView;
    private final List<ImageView> dots = new ArrayList<>();
    private CBPageAdapter<?> pageAdapter;
    /**
     * Kept so that setPages and notifyDataSetChanged can rebuild the dots when the data count
     * changes.
     */
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    /**
     * Set only when a touch interrupted turning, so only such a touch restarts it when it ends.
     */
    private boolean resumeAfterTouch;
    /**
     * The last interval passed to startTurning, reused when turning resumes after a touch.
     */
    private long turningTime;

    private final Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked on every run, so nothing turns once the flag is off.
            if (!turning) {
                return;
            }
            PagerAdapter adapter = viewPager.getAdapter();
            // With no adapter or a single page there is no turn, but the runnable still reposts.
            if (adapter != null && adapter.getCount() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // Moving past the last page wraps to 0; for example, with a count of 5 and current
                // page 4, next is 5, which is out of range, so the pager goes to 0.
                viewPager.setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            // Reposting after each turn gives a fixed period of turningTime between turns.
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The pager is added first so the shadow and dots added later draw over its pages.
        viewPager = new CBLoopViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        shadowView = new View(context);
        // BOTTOM_TOP starts with the first colour at the bottom: 40% black fading to transparent
        // over 40dp.
        shadowView.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0x66000000, 0x00000000}));
        shadowView.setVisibility(GONE);
        LayoutParams shadowParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(40));
        shadowParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(shadowView, shadowParams);

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorParams.setMargins(dp(10), 0, dp(10), dp(8));
        addView(indicatorLayout, indicatorParams);

        // Fires for auto turns as well as swipes, so the dots always follow the shown page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public <T> ConvenientBanner setPages(BannerHolderCreator holderCreator, List<T> data) {
        // A new adapter each call; the pager's setAdapter also jumps to getFirstItem.
        pageAdapter = new CBPageAdapter<>(holderCreator, data);
        viewPager.setAdapter(pageAdapter, canLoop);
        // Dots set before any pages were set had a count of 0, so they are rebuilt here for the
        // new data.
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * @param ids drawables of a dot: {normal, selected}
     */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        indicatorLayout.removeAllViews();
        dots.clear();
        // One dot per data item, not per adapter page; no adapter means no dots.
        int count = pageAdapter == null ? 0 : pageAdapter.getRealCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(3), 0, dp(3), 0);
            indicatorLayout.addView(dot);
            dots.add(dot);
        }
        updateDots();
        return this;
    }

    private void updateDots() {
        // Both a normal and a selected drawable are needed; otherwise the dots stay blank.
        if (indicatorIds == null || indicatorIds.length < 2 || dots.isEmpty()) {
            return;
        }
        // Data index, so the same dot lights up for a banner in whichever repeated copy the pager
        // shows.
        int selected = viewPager.getRealItem();
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == selected ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    public ConvenientBanner setPageIndicatorAlign(Alignment alignment) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        // Both rules are removed first so the dots are never aligned left and centred at once.
        params.removeRule(ALIGN_PARENT_LEFT);
        params.removeRule(CENTER_HORIZONTAL);
        params.addRule(alignment == Alignment.ALIGN_PARENT_LEFT ? ALIGN_PARENT_LEFT : CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (pageAdapter != null) {
            // The adapter is set again so the adapter and pager take the new mode; the pager then
            // jumps back to getFirstItem.
            viewPager.setAdapter(pageAdapter, canLoop);
            updateDots();
        }
        return this;
    }

    /**
     * Whether the user may swipe between pages.
     */
    public void setManualPageable(boolean manualPageable) {
        viewPager.setCanScroll(manualPageable);
    }

    public void setIsShowShadow(boolean showShadow) {
        shadowView.setVisibility(showShadow ? VISIBLE : GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        viewPager.setOnItemClickListener(listener);
    }

    public boolean isTurning() {
        return turning;
    }

    /**
     * Turns to the next page every given milliseconds; a time of 0 or less turns nothing.
     */
    public ConvenientBanner startTurning(long turningTime) {
        stopTurning();
        // stopTurning has already run, so a time of 0 or less also ends turning that was on.
        if (turningTime <= 0) {
            return this;
        }
        this.turningTime = turningTime;
        turning = true;
        postDelayed(turnRunnable, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnRunnable);
    }

    public void notifyDataSetChanged() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // After the pages change, the dots are rebuilt below so their count follows the data.
            adapter.notifyDataSetChanged();
        }
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only a touch that starts while turning pauses it.
        if (action == MotionEvent.ACTION_DOWN && turning) {
            resumeAfterTouch = true;
            stopTurning();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && resumeAfterTouch) {
            resumeAfterTouch = false;
            // Restarts with the saved interval, so the next turn comes one full interval after the
            // finger lifts.
            startTurning(turningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the runnable so it does not keep reposting for a banner that is no longer shown.
        stopTurning();
    }
}
