/*
 * Wires HotFragment's layout to its fields: twelve views are found by id and cast to their
 * declared types, and four of them also forward clicks to the fragment's onClick. Those four
 * clickable views are kept in private fields, so unbind can remove their listeners as well as set
 * the fragment's fields to null. Construction and unbind are marked for the UI thread, and unbind
 * may run only once.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.ui.view.StickyLayout;
import com.app.ui.view.StickyRecyclerView;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.zalveren.miaolive.ui.view.HomeAnchorView;

import mg.com.mlive.mliveapp.R;

public class HotFragment_ViewBinding implements Unbinder {
    /**
     * This is the fragment being bound. unbind sets it to null, which marks the binding as
     * cleared.
     */
    private HotFragment target;

    /**
     * Kept only so unbind can remove the click listener. The three view fields below serve the
     * same purpose for the other clickable views.
     */
    private View watchAdView;

    private View switchModeView;

    private View anchorView1;

    private View anchorView2;

    @UiThread
    public HotFragment_ViewBinding(final HotFragment target, View source) {
        this.target = target;

        View view;
        // Finding the view and casting it are separate steps here, so the same object can be kept
        // for listener removal. The description string appears in the error when the id is missing
        // or the type does not match.
        view = Utils.findRequiredView(source, R.id.Hot_watchAds, "field 'tvWatchAd' and method 'onClick'");
        target.tvWatchAd = Utils.castView(view, R.id.Hot_watchAds, "field 'tvWatchAd'", TextView.class);
        watchAdView = view;
        // DebouncingOnClickListener drops a repeat tap that comes right after the previous one.
        // Each of the four clickable views forwards to the same target.onClick, passing the tapped
        // view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.adBanner = Utils.findRequiredViewAsType(source, R.id.HomeFragment_adBanner, "field 'adBanner'", ConvenientBanner.class);
        target.rlTypeList = Utils.findRequiredViewAsType(source, R.id.HomeFragment_hotTabRecycleView, "field 'rlTypeList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.bigAndSmallModeIv, "field 'ivSwitchMode' and method 'onClick'");
        target.ivSwitchMode = Utils.castView(view, R.id.bigAndSmallModeIv, "field 'ivSwitchMode'", ImageView.class);
        switchModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rlSwitchMode = Utils.findRequiredViewAsType(source, R.id.bigAndSmallModeRl, "field 'rlSwitchMode'", RelativeLayout.class);
        target.slRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeHotRefreshLayout, "field 'slRefreshLayout'", SwipeRefreshLayout.class);
        target.stickyLayout = Utils.findRequiredViewAsType(source, R.id.stickyLayout, "field 'stickyLayout'", StickyLayout.class);
        target.rlAnchorLayout = Utils.findRequiredViewAsType(source, R.id.hot_content_list, "field 'rlAnchorLayout'", StickyRecyclerView.class);
        target.llVideoContent = Utils.findRequiredViewAsType(source, R.id.ll_video_content, "field 'llVideoContent'", ConstraintLayout.class);
        target.adBannerViewPage = Utils.findRequiredViewAsType(source, R.id.ad_bannerViewPage, "field 'adBannerViewPage'", RelativeLayout.class);
        // Each anchor view is both a field binding and a click target, handled the same way as the
        // watch-ad and mode-switch views.
        view = Utils.findRequiredView(source, R.id.ll_video1, "field 'homeAnchorView1' and method 'onClick'");
        target.homeAnchorView1 = Utils.castView(view, R.id.ll_video1, "field 'homeAnchorView1'", HomeAnchorView.class);
        anchorView1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_video2, "field 'homeAnchorView2' and method 'onClick'");
        target.homeAnchorView2 = Utils.castView(view, R.id.ll_video2, "field 'homeAnchorView2'", HomeAnchorView.class);
        anchorView2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HotFragment target = this.target;
        // A second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.tvWatchAd = null;
        target.adBanner = null;
        target.rlTypeList = null;
        target.ivSwitchMode = null;
        target.rlSwitchMode = null;
        target.slRefreshLayout = null;
        target.stickyLayout = null;
        target.rlAnchorLayout = null;
        target.llVideoContent = null;
        target.adBannerViewPage = null;
        target.homeAnchorView1 = null;
        target.homeAnchorView2 = null;

        // The listeners capture target, so they are removed from the views before the references
        // are dropped.
        watchAdView.setOnClickListener(null);
        watchAdView = null;
        switchModeView.setOnClickListener(null);
        switchModeView = null;
        anchorView1.setOnClickListener(null);
        anchorView1 = null;
        anchorView2.setOnClickListener(null);
        anchorView2 = null;
    }
}
