/*
 * Backs a looping banner pager: with looping on, getCount reports 300 times the data size, and
 * each page position is mapped back onto the data with a modulo. Each page view comes from a
 * BannerHolder made by the holder creator, is filled through updateUI, and is removed from the
 * container on destroy. After each update finishUpdate moves the pager off its first or last page
 * to CBLoopViewPager's first or last item. setViewPager must be called before the pager updates,
 * because finishUpdate reads viewPager without a null check.
 */
package com.zalveren.miaolive.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zalveren.miaolive.third.banner.BannerHolder;
import com.zalveren.miaolive.third.banner.BannerHolderCreator;
import com.zalveren.miaolive.ui.view.CBLoopViewPager;

import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * 实现循环和内部的Pageradapter
 */
public class CBPageAdapter<T> extends PagerAdapter {
    private boolean isLoop = true;//设置是否循环，默认为是
    protected BannerHolderCreator holderCreator;
    private CBLoopViewPager viewPager;//内部引用pager
    protected List<T> data;//数据源

    public CBPageAdapter(BannerHolderCreator holderCreator, List<T> data) {
        this.holderCreator = holderCreator;
        this.data = data;
    }


    /**
     * With 4 items, page 9 maps to 9 % 4 = 1; an empty list maps every page to 0 and avoids
     * dividing by zero.
     */
    public int getRealPosition(int position) {
        final int realCount = getRealCount();
        if (realCount == 0)
            return 0;
        return position % realCount;
    }


    @Override
    public int getCount() {
        // With 5 items the pager sees 1500 pages when looping and 5 when not; an empty list gives
        // 0 in both cases.
        return isLoop ? getRealCount() * 300 : getRealCount();
    }


    public int getRealCount() {
        return data == null ? 0 : data.size();
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // getView is always given null here, so each page gets a new holder and view rather than a
        // recycled one.
        View view = getView(getRealPosition(position), null, container);
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        int position = viewPager.getCurrentItem();
        // Landing on page 0 or the last page would stop scrolling at an edge, so the pager is
        // moved to the first or last item that CBLoopViewPager reports, without animation.
        if (position == 0) {
            position = viewPager.getFirstItem();
        } else if (position == getCount() - 1) {
            position = viewPager.getLastItem();
        }
        try {
            viewPager.setCurrentItem(position, false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setViewPager(CBLoopViewPager cbLoopViewPager) {
        this.viewPager = cbLoopViewPager;
    }


    /**
     * A passed view reuses the holder stored under cb_item_tag; data is only bound when the list
     * is non-null and non-empty.
     */
    public View getView(int position, View view, ViewGroup container) {
        BannerHolder holder;
        if (view == null) {
            holder = (BannerHolder) holderCreator.createHolder();
            view = holder.createView(container.getContext());
            view.setTag(R.id.cb_item_tag, holder);
        } else {
            holder = (BannerHolder) view.getTag(R.id.cb_item_tag);
        }
        if (data != null && !data.isEmpty()) {
            holder.updateUI(container.getContext(), position, data.get(position));
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every object makes the pager rebuild all pages after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
