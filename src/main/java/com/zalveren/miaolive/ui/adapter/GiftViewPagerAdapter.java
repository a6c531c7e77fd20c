/*
 * Pages through a fixed list of prebuilt ViewGroups, each titled by the HomeTab at the same index,
 * so homeTabs needs at least as many entries as pages. instantiateItem adds the page view and
 * returns that view as its key. isViewFromObject matches the key by identity, and destroyItem
 * removes the view again.
 */
package com.zalveren.miaolive.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zalveren.miaolive.model.HomeTab;

import java.util.List;

public class GiftViewPagerAdapter extends PagerAdapter {
    private List<ViewGroup> pages = null;
    private List<HomeTab> homeTabs;

    public GiftViewPagerAdapter(List<ViewGroup> pages, List<HomeTab> homeTabs) {
        this.pages = pages;
        this.homeTabs = homeTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return homeTabs.get(position).getTabName();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }
}
