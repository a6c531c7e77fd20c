/*
 * Binds the popup's inflated layout to UserInfoMorePopupWindow: it looks up each view by id,
 * stores eight of them in the popup's TextView fields and forwards clicks on all ten to the
 * popup's onClick. ButterKnife.bind in the popup's constructor creates it, and unbind undoes both
 * the field assignments and the listeners.
 */
package com.zalveren.miaolive.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class UserInfoMorePopupWindow_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind call finds null and throws.
     */
    private UserInfoMorePopupWindow target;

    /**
     * One reference per clickable view, held so that unbind can clear its click listener; report
     * and cancel have no field in the popup, so these are their only references.
     */
    private View reportView;
    private View superAdminBoxView;
    private View kickOutView;
    private View forbiddenView;
    private View familyInfoView;
    private View sealView;
    private View blockVjView;
    private View blockWatchView;
    private View cancelView;
    private View inviteView;

    @UiThread
    public UserInfoMorePopupWindow_ViewBinding(final UserInfoMorePopupWindow target, View source) {
        this.target = target;

        View view;
        // Each block follows one pattern: find the view, cast it into the popup field, keep a
        // reference here, and attach a listener that passes the click to target.onClick.
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvFamilyInfo, "field 'tvFamilyInfo' and method 'onClick'");
        target.tvFamilyInfo = Utils.castView(view, R.id.ViewUserInfoMore_tvFamilyInfo, "field 'tvFamilyInfo'", TextView.class);
        familyInfoView = view;
        // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so a
        // quick double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvInvite, "field 'tvInvite' and method 'onClick'");
        target.tvInvite = Utils.castView(view, R.id.ViewUserInfoMore_tvInvite, "field 'tvInvite'", TextView.class);
        inviteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvSuperAdminBox, "field 'tvSuperAdminBox' and method 'onClick'");
        target.tvSuperAdminBox = Utils.castView(view, R.id.ViewUserInfoMore_tvSuperAdminBox, "field 'tvSuperAdminBox'", TextView.class);
        superAdminBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvKickOut, "field 'tvKickOut' and method 'onClick'");
        target.tvKickOut = Utils.castView(view, R.id.ViewUserInfoMore_tvKickOut, "field 'tvKickOut'", TextView.class);
        kickOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvSeal, "field 'tvSeal' and method 'onClick'");
        target.tvSeal = Utils.castView(view, R.id.ViewUserInfoMore_tvSeal, "field 'tvSeal'", TextView.class);
        sealView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvBlockVj, "field 'tvBlockVj' and method 'onClick'");
        target.tvBlockVj = Utils.castView(view, R.id.ViewUserInfoMore_tvBlockVj, "field 'tvBlockVj'", TextView.class);
        blockVjView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvForbidden, "field 'tvForibidden' and method 'onClick'");
        target.tvForibidden = Utils.castView(view, R.id.ViewUserInfoMore_tvForbidden, "field 'tvForibidden'", TextView.class);
        forbiddenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.blockWatch_tv, "field 'blockWatchTv' and method 'onClick'");
        target.blockWatchTv = Utils.castView(view, R.id.blockWatch_tv, "field 'blockWatchTv'", TextView.class);
        blockWatchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Report and cancel are not cast into any popup field; the popup only needs their clicks,
        // which onClick tells apart by view id.
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvReport, "method 'onClick'");
        reportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ViewUserInfoMore_tvCancel, "method 'onClick'");
        cancelView = view;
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
        UserInfoMorePopupWindow target = this.target;
        // Guards against a second unbind; target is cleared before anything else so that a repeat
        // call always reaches this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the popup's eight bound fields, releasing its references to the inflated views.
        target.tvFamilyInfo = null;
        target.tvInvite = null;
        target.tvSuperAdminBox = null;
        target.tvKickOut = null;
        target.tvSeal = null;
        target.tvBlockVj = null;
        target.tvForibidden = null;
        target.blockWatchTv = null;

        // Removes each click listener before dropping the reference, so the views no longer call
        // back into the popup.
        familyInfoView.setOnClickListener(null);
        familyInfoView = null;
        inviteView.setOnClickListener(null);
        inviteView = null;
        superAdminBoxView.setOnClickListener(null);
        superAdminBoxView = null;
        kickOutView.setOnClickListener(null);
        kickOutView = null;
        sealView.setOnClickListener(null);
        sealView = null;
        blockVjView.setOnClickListener(null);
        blockVjView = null;
        forbiddenView.setOnClickListener(null);
        forbiddenView = null;
        blockWatchView.setOnClickListener(null);
        blockWatchView = null;
        reportView.setOnClickListener(null);
        reportView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
