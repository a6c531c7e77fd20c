/*
 * Binds the views of a WatchEndFragment layout to the fragment's fields and sends clicks on the
 * follow, back and home views to its single onClick method, in the ButterKnife binding style. The
 * constructor looks up each view in the source view and throws if one is missing. unbind nulls
 * those fields, removes the listeners and may run only once.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import mg.com.mlive.mliveapp.R;

public class WatchEndFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected and rejected.
     */
    private WatchEndFragment target;
    private View followView;
    private View backView;
    private View homeView;

    @UiThread
    public WatchEndFragment_ViewBinding(final WatchEndFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired helpers throw, naming the quoted field or method, when the id is absent
        // from source.
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_follow, "field 'tvFollow' and method 'onClick'");
        target.tvFollow = Utils.castView(view, R.id.tv_follow, "field 'tvFollow'", TextView.class);
        followView = view;
        // Debounced, so a rapid second tap on any bound view is dropped before target.onClick runs
        // again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvFollowTip = Utils.findRequiredViewAsType(source, R.id.tv_follow_tip, "field 'tvFollowTip'", TextView.class);
        target.sdHead = Utils.findRequiredViewAsType(source, R.id.sd_head, "field 'sdHead'", SimpleDraweeView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvIDX = Utils.findRequiredViewAsType(source, R.id.tv_idx, "field 'tvIDX'", TextView.class);
        // Back and home have no field; the view is kept only so unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_home, "method 'onClick'");
        homeView = view;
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
        WatchEndFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTime = null;
        target.tvFollow = null;
        target.tvFollowTip = null;
        target.sdHead = null;
        target.tvName = null;
        target.tvIDX = null;

        // Removing the listeners stops the views from calling into the fragment after its bindings
        // are cleared.
        followView.setOnClickListener(null);
        followView = null;
        backView.setOnClickListener(null);
        backView = null;
        homeView.setOnClickListener(null);
        homeView = null;
    }
}
