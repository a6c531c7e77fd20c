/*
 * Connects LoginMLiveActivity's annotated fields and click handler to the views of its layout, and
 * undoes that link in unbind. The constructor looks each view up by id in the given root, assigns
 * six fields on the target and routes clicks on four views to target.onClick. The four clickable
 * views are held in fields here because two of them have no field on the activity, and the
 * activity fields are cleared in unbind before the listeners are removed.
 */
package com.zalveren.miaolive.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class LoginMLiveActivity_ViewBinding implements Unbinder {
    private LoginMLiveActivity target;
    private View viewPasswordView;
    private View goLoginView;
    private View backView;
    private View registerView;

    @UiThread
    public LoginMLiveActivity_ViewBinding(LoginMLiveActivity target, View source) {
        this.target = target;
        // Required lookups throw an IllegalStateException naming the field when the id is missing
        // from the layout, so a missing view fails here rather than later as a null.
        target.rlTitleLayout = Utils.findRequiredViewAsType(source, R.id.LoginMLive_rlTitleLayout, "field 'rlTitleLayout'", RelativeLayout.class);
        target.etUserName = Utils.findRequiredViewAsType(source, R.id.LoginMLive_etUserName, "field 'etUserName'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.LoginMLive_etPassword, "field 'etPassword'", EditText.class);
        // The eye icon is both a field and a click target, so it is found as a plain View and then
        // cast for the field.
        View viewPassword = Utils.findRequiredView(source, R.id.LoginMLive_ivViewPassword, "field 'ivViewPassword' and method 'onClick'");
        target.ivViewPassword = Utils.castView(viewPassword, R.id.LoginMLive_ivViewPassword, "field 'ivViewPassword'", ImageView.class);
        viewPasswordView = viewPassword;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending, so a double tap calls onClick once.
        viewPassword.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.cbRememberPassword = Utils.findRequiredViewAsType(source, R.id.LoginMLive_cbRememberPassword, "field 'cbRememberPassword'", CheckBox.class);
        View goLogin = Utils.findRequiredView(source, R.id.LoginMLive_tvGoLogin, "field 'tvGoLogin' and method 'onClick'");
        target.tvGoLogin = Utils.castView(goLogin, R.id.LoginMLive_tvGoLogin, "field 'tvGoLogin'", TextView.class);
        goLoginView = goLogin;
        goLogin.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Back and register have no field on the activity; they are looked up only to attach the
        // click handler.
        backView = Utils.findRequiredView(source, R.id.LoginMLive_ivBack, "method 'onClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        registerView = Utils.findRequiredView(source, R.id.LoginMLive_tvRegister, "method 'onClick'");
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
        LoginMLiveActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.rlTitleLayout = null;
        target.etUserName = null;
        target.etPassword = null;
        target.ivViewPassword = null;
        target.cbRememberPassword = null;
        target.tvGoLogin = null;
        // Listeners are removed before the references are dropped, so the views no longer call
        // into the activity.
        viewPasswordView.setOnClickListener(null);
        viewPasswordView = null;
        goLoginView.setOnClickListener(null);
        goLoginView = null;
        backView.setOnClickListener(null);
        backView = null;
        registerView.setOnClickListener(null);
        registerView = null;
    }
}
