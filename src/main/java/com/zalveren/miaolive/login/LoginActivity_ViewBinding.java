/*
 * Connects LoginActivity's annotated fields and click handler to its inflated views. The
 * constructor looks up each required view by id, stores it on the activity and routes clicks on
 * the six provider icons to LoginActivity.onClick. Views with listeners are also kept here so
 * unbind can detach them and clear every reference it set.
 */
package com.zalveren.miaolive.login;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.zalveren.miaolive.ui.view.MatchVideoView;

import mg.com.mlive.mliveapp.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * Kept only so unbind can remove the listener; the LINE icon has no activity field, only the
     * click binding.
     */
    private View viewLine;

    private View viewFacebook;

    private View viewGoogle;

    private View viewMLive;

    private View viewWeChat;

    private View viewTwitter;

    /**
     * findRequiredView and findRequiredViewAsType throw if an id is missing from source or the
     * view has the wrong type, naming the binding with the quoted text. Runs on the UI thread once
     * the layout is set.
     */
    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        target.videoView = Utils.findRequiredViewAsType(source, R.id.Login_videoView, "field 'videoView'", MatchVideoView.class);
        view = Utils.findRequiredView(source, R.id.Login_ivFacebook, "field 'ivLoginFacebook' and method 'onClick'");
        target.ivLoginFacebook = Utils.castView(view, R.id.Login_ivFacebook, "field 'ivLoginFacebook'", ImageView.class);
        viewFacebook = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a quick double tap starts one login, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.Login_ivGoogle, "field 'ivLoginGoogle' and method 'onClick'");
        target.ivLoginGoogle = Utils.castView(view, R.id.Login_ivGoogle, "field 'ivLoginGoogle'", ImageView.class);
        viewGoogle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.Login_ivTwitter, "field 'ivLoginTwitter' and method 'onClick'");
        target.ivLoginTwitter = Utils.castView(view, R.id.Login_ivTwitter, "field 'ivLoginTwitter'", ImageView.class);
        viewTwitter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.Login_ivMLive, "field 'ivLoginMLive' and method 'onClick'");
        target.ivLoginMLive = Utils.castView(view, R.id.Login_ivMLive, "field 'ivLoginMLive'", ImageView.class);
        viewMLive = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.Login_ivWeChat, "field 'ivLoginWeChat' and method 'onClick'");
        target.ivLoginWeChat = Utils.castView(view, R.id.Login_ivWeChat, "field 'ivLoginWeChat'", ImageView.class);
        viewWeChat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These three views get no listener and so need no extra field here.
        target.btnFacebookLogin = Utils.findRequiredViewAsType(source, R.id.Login_facebookLoginBtn, "field 'btnFacebookLogin'", LoginButton.class);
        target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.Login_tvAgreement, "field 'tvAgreement'", TextView.class);
        target.flFragmentContainer = Utils.findRequiredViewAsType(source, R.id.Login_flFragmentContainer, "field 'flFragmentContainer'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.Login_ivLine, "method 'onClick'");
        viewLine = view;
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
        LoginActivity target = this.target;
        // Calling unbind twice throws, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoView = null;
        target.ivLoginFacebook = null;
        target.ivLoginGoogle = null;
        target.ivLoginTwitter = null;
        target.ivLoginMLive = null;
        target.ivLoginWeChat = null;
        target.btnFacebookLogin = null;
        target.tvAgreement = null;
        target.flFragmentContainer = null;

        // Each listener holds the activity as target; removing them stops the views from keeping
        // it reachable.
        viewFacebook.setOnClickListener(null);
        viewFacebook = null;
        viewGoogle.setOnClickListener(null);
        viewGoogle = null;
        viewTwitter.setOnClickListener(null);
        viewTwitter = null;
        viewMLive.setOnClickListener(null);
        viewMLive = null;
        viewWeChat.setOnClickListener(null);
        viewWeChat = null;
        viewLine.setOnClickListener(null);
        viewLine = null;
    }
}
