package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.zalveren.miaolive.third.banner.OnItemClickListener;
import com.zalveren.miaolive.ui.adapter.CBPageAdapter;

/**
 * The pager of ConvenientBanner. In loop mode its CBPageAdapter repeats the data many times and
 * the pager starts in the middle copy, so it can page either way; when it reaches either end the
 * adapter moves it back to the same banner in the middle (getFirstItem/getLastItem). A tap on a
 * page reports the banner's index in the data.
 */
public class CBLoopViewPager extends ViewPager {

    private CBPageAdapter<?> pageAdapter;
    private boolean canLoop = true;
    private boolean canScroll = true;
    private OnItemClickListener onItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    public CBLoopViewPager(Context context) {
        this(context, null);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(CBPageAdapter<?> adapter, boolean canLoop) {
        this.pageAdapter = adapter;
        this.canLoop = canLoop;
        adapter.setLoop(canLoop);
        adapter.setViewPager(this);
        super.setAdapter(adapter);
        setCurrentItem(getFirstItem(), false);
    }

    /**
     * The page of the first banner where paging starts: the middle copy in loop mode, else 0.
     */
    public int getFirstItem() {
        if (pageAdapter == null || pageAdapter.getRealCount() == 0 || !canLoop) {
            return 0;
        }
        int realCount = pageAdapter.getRealCount();
        int middle = pageAdapter.getCount() / 2;
        return middle - middle % realCount;
    }

    /**
     * The page of the last banner in the same copy as getFirstItem.
     */
    public int getLastItem() {
        if (pageAdapter == null || pageAdapter.getRealCount() == 0) {
            return 0;
        }
        return getFirstItem() + pageAdapter.getRealCount() - 1;
    }

    /**
     * Index in the data of the banner showing.
     */
    public int getRealItem() {
        return pageAdapter == null ? 0 : pageAdapter.getRealPosition(getCurrentItem());
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (onItemClickListener != null && pageAdapter != null && pageAdapter.getRealCount() > 0
                        && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    onItemClickListener.onItemClick(getRealItem());
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without manual paging the touch is still taken, so that taps are seen to the end.
        return !canScroll || super.onTouchEvent(ev);
    }
}
