/*
 * Finds the four views HomeTabListFragment uses in its inflated layout and stores them in its
 * fields. The lookup fails when an id is missing or the view has the wrong type. unbind sets those
 * fields back to null and may run only once per binding.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.ui.view.StickyLayout;
import com.app.ui.view.StickyRecyclerView;
import com.zalveren.miaolive.ui.view.ConvenientBanner;

import mg.com.mlive.mliveapp.R;

public class HomeTabListFragment_ViewBinding implements Unbinder {
    private HomeTabListFragment target;

    /**
     * source must be the fragment's root view, because every id is looked up beneath it.
     */
    @UiThread
    public HomeTabListFragment_ViewBinding(HomeTabListFragment target, View source) {
        this.target = target;

        target.adBanner = Utils.findRequiredViewAsType(source, R.id.HomeFragment_adBanner, "field 'adBanner'", ConvenientBanner.class);
        target.slRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeHotRefreshLayout, "field 'slRefreshLayout'", SwipeRefreshLayout.class);
        target.stickyLayout = Utils.findRequiredViewAsType(source, R.id.stickyLayout, "field 'stickyLayout'", StickyLayout.class);
        target.rlTabLayout = Utils.findRequiredViewAsType(source, R.id.home_tab_list, "field 'rlTabLayout'", StickyRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeTabListFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.adBanner = null;
        target.slRefreshLayout = null;
        target.stickyLayout = null;
        target.rlTabLayout = null;
    }
}
