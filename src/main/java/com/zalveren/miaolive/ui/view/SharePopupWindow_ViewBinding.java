/*
 * Connects the share popup's four target views to SharePopupWindow.onClick and detaches them again
 * on unbind. Each view is found with Utils.findRequiredView, which throws if the layout lacks the
 * id. Each view gets a DebouncingOnClickListener that swallows rapid repeat clicks before
 * forwarding to onClick.
 */
package com.zalveren.miaolive.ui.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class SharePopupWindow_ViewBinding implements Unbinder {
    private SharePopupWindow target;
    /**
     * The four views are kept in fields so unbind can remove their listeners later.
     */
    private View fbView;
    private View wechatView;
    private View wechatFriendsView;
    private View copyLinkView;


    @UiThread
    public SharePopupWindow_ViewBinding(SharePopupWindow target, View source) {
        // The anonymous listeners use the constructor parameter target, not this field, so
        // clearing the field in unbind does not stop them; that is why unbind removes each
        // listener explicitly.
        this.target = target;

        fbView = Utils.findRequiredView(source, R.id.linearLayout_fb, "method 'onClick'");
        fbView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        wechatView = Utils.findRequiredView(source, R.id.linearLayout_wechat, "method 'onClick'");
        wechatView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        wechatFriendsView = Utils.findRequiredView(source, R.id.linearLayout_wechat_friends, "method 'onClick'");
        wechatFriendsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        copyLinkView = Utils.findRequiredView(source, R.id.linearLayout_copyLink, "method 'onClick'");
        copyLinkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, since the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listener drops the anonymous object that holds the popup, so the view no
        // longer refers to it.
        fbView.setOnClickListener(null);
        fbView = null;
        wechatView.setOnClickListener(null);
        wechatView = null;
        wechatFriendsView.setOnClickListener(null);
        wechatFriendsView = null;
        copyLinkView.setOnClickListener(null);
        copyLinkView = null;
    }
}
