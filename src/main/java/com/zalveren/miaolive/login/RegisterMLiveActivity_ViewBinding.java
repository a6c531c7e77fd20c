/*
 * Connects RegisterMLiveActivity's five annotated fields and its click handler to the layout, and
 * clears those links again in unbind. The constructor looks each view up by id in the given root
 * and routes clicks on back and register to target.onClick; both click views are held here so
 * unbind can detach their listeners.
 */
package com.zalveren.miaolive.login;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class RegisterMLiveActivity_ViewBinding implements Unbinder {
    private RegisterMLiveActivity target;
    private View backView;
    private View registerView;

    @UiThread
    public RegisterMLiveActivity_ViewBinding(RegisterMLiveActivity target, View source) {
        this.target = target;
        // Required lookups throw when the id is not in the layout, naming the field in the
        // message.
        target.rlTitleLayout = Utils.findRequiredViewAsType(source, R.id.RegisterMLive_rlTitleLayout, "field 'rlTitleLayout'", RelativeLayout.class);
        target.etUserName = Utils.findRequiredViewAsType(source, R.id.RegisterMLive_etUserName, "field 'etUserName'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.RegisterMLive_etPassword, "field 'etPassword'", EditText.class);
        target.etSecondPassword = Utils.findRequiredViewAsType(source, R.id.RegisterMLive_etSecondPassword, "field 'etSecondPassword'", EditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.RegisterMLive_etEmail, "field 'etEmail'", EditText.class);
        backView = Utils.findRequiredView(source, R.id.RegisterMLive_ivBack, "method 'onClick'");
        // Debounced, so a quick double tap reaches onClick once and attemptRegister does not send
        // two requests.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        registerView = Utils.findRequiredView(source, R.id.RegisterMLive_tvGoRegister, "method 'onClick'");
        registerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        RegisterMLiveActivity target = this.target;
        // unbind may run once; a second call finds target null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.rlTitleLayout = null;
        target.etUserName = null;
        target.etPassword = null;
        target.etSecondPassword = null;
        target.etEmail = null;
        // Listeners are removed before the references are dropped, so the views no longer call
        // into the activity.
        backView.setOnClickListener(null);
        backView = null;
        registerView.setOnClickListener(null);
        registerView = null;
    }
}
