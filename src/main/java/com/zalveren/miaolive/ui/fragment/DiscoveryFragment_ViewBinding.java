/*
 * Connects DiscoveryFragment's view fields and click handler to a view tree, and undoes that on
 * unbind. The constructor looks up four views into the fragment's fields. It also attaches a
 * debounced click listener to five entry views, and each listener forwards to the fragment's
 * onClick. The entry views are kept only so unbind can remove their listeners. unbind also sets
 * the fragment's fields to null and works only once per binding.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.ui.view.StickyLayout;
import com.app.ui.view.StickyRecyclerView;

import mg.com.mlive.mliveapp.R;

public class DiscoveryFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind. A null target marks the binding as already cleared.
     */
    private DiscoveryFragment target;

    private View happyGameView;

    private View findStarView;

    private View findAnchorView;

    private View findConsumptionView;

    private View findFamilyView;

    @UiThread
    public DiscoveryFragment_ViewBinding(final DiscoveryFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
        // another type, so the layout must contain every one of these.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeDiscoveryRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.stickyLayout = Utils.findRequiredViewAsType(source, R.id.stickyLayout, "field 'stickyLayout'", StickyLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'recyclerView'", StickyRecyclerView.class);
        target.rlActivity = Utils.findRequiredViewAsType(source, R.id.rl_activity, "field 'rlActivity'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.happy_game_layout, "method 'onClick'");
        happyGameView = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so a quick
        // double tap opens one page.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.find_star_layout, "method 'onClick'");
        findStarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.find_anchor_layout, "method 'onClick'");
        findAnchorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.find_consumption_layout, "method 'onClick'");
        findConsumptionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.find_family_layout, "method 'onClick'");
        findFamilyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DiscoveryFragment target = this.target;
        // A second unbind fails here instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.stickyLayout = null;
        target.recyclerView = null;
        target.rlActivity = null;

        // The forwarding listeners capture the fragment, so they are removed before the references
        // are dropped.
        happyGameView.setOnClickListener(null);
        happyGameView = null;
        findStarView.setOnClickListener(null);
        findStarView = null;
        findAnchorView.setOnClickListener(null);
        findAnchorView = null;
        findConsumptionView.setOnClickListener(null);
        findConsumptionView = null;
        findFamilyView.setOnClickListener(null);
        findFamilyView = null;
    }
}
