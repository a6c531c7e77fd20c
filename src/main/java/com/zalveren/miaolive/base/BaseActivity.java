/*
 * Base activity that replaces the window's content with a vertical LinearLayout, optionally puts
 * an inflated toolbar at its top, and routes both setContentView overloads into that layout below
 * the toolbar. Subclasses answer useToolbar and getTitleText and build their UI in initContent,
 * which onCreate calls once the container and toolbar exist. While resumed it registers a
 * LogoutReceiver for a package-local logout-check broadcast, and it sends that broadcast itself
 * when a stored flag is set to 1. onPause unregisters the receiver, and the home button hides the
 * keyboard and finishes.
 */
package com.zalveren.miaolive.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.SharedPrefs;

import mg.com.mlive.mliveapp.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected ActionBar actionBar;
    protected FragmentActivity activity;
    protected LogoutReceiver logoutReceiver;
    /**
     * Records whether onResume registered the receiver, so onPause unregisters only a receiver
     * that is actually registered. For example, nothing is registered when onResume took the
     * restart branch.
     */
    private boolean logoutReceiverRegistered;
    /**
     * Parent for all content set by subclasses. It stays null if android.R.id.content is not
     * found, and both setContentView overloads rely on it being set.
     */
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ViewGroup root = findViewById(android.R.id.content);
        if (root != null) {
            // Clears whatever the framework placed there, so the vertical container is the only
            // child.
            root.removeAllViews();
            contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            root.addView(contentLayout);
        }
        if (useToolbar()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // attachToRoot is true, so the toolbar becomes the first child of contentLayout and
            // later content stacks beneath it.
            View toolbarLayout = inflater.inflate(R.layout.toolbar, contentLayout, true);
            Toolbar toolbar = toolbarLayout.findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getTitleText());
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // Runs after the toolbar is added, so layouts set inside initContent land below it.
        initContent();

        // Created here, but registered only in onResume.
        logoutReceiver = new LogoutReceiver();
        LoginManager.getInstance(activity);
    }

    public abstract boolean useToolbar();

    public abstract String getTitleText();

    public abstract void initContent();

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    @Override
    public void onResume() {
        // Without an AppHolder instance the app is restarted and this resume registers nothing, so
        // logoutReceiverRegistered stays false.
        if (AppHolder.getInstance() == null) {
            AppUtils.restartApp(getApplicationContext());
            super.onResume();
            return;
        } else {
            if (!AppHolder.getInstance().isInBackground()) {
                AppHolder.getInstance().setInBackground(true);
                AppHolder.getInstance().setStartTime(System.currentTimeMillis());
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zalveren.mlive.logoutCheck");
            ContextCompat.registerReceiver(this, logoutReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            logoutReceiverRegistered = true;
            // The stored value has the form package_flag and defaults to flag 0. For example,
            // "mg.com.mlive.mliveapp_1" splits into the package and "1", which sends the
            // broadcast, while the default splits into "0" and does nothing.
            String userTopNumString = SharedPrefs.getString(AppHolder.getInstance(), "userTopNumber", "mg.com.mlive.mliveapp_0");
            String[] userTopNumArray = userTopNumString.split("_");
            if ("mg.com.mlive.mliveapp".equals(userTopNumArray[0]) && userTopNumArray[1].equals("1")) {
                Intent intent = new Intent();
                intent.setAction("com.zalveren.mlive.logoutCheck");
                // setPackage limits delivery to this app, which matches the not-exported
                // registration above, so the receiver just registered gets the broadcast.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }
        super.onResume();


    }


    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; the receiver is unregistered only when that
        // resume registered it.
        if (logoutReceiverRegistered) {
            unregisterReceiver(logoutReceiver);
            logoutReceiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and resets the LoginManager every time any subclass is
        // destroyed.
        LoginManager.getInstance(this).reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            KeyboardUtils.hideSoftInput(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void applyStatusBarStyle(Window window) {
        if (window == null) {
            return;
        }
        // On API 21 and later, content is laid out behind a transparent status bar. API 19 and 20
        // get a translucent status bar instead, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            View view = window.getDecorView();
            int oldFlags = view.getSystemUiVisibility();
            // The OR keeps the view's existing flags and adds the two layout flags.
            int newFlags = oldFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            view.setSystemUiVisibility(newFlags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public <T extends Fragment> T findFragment(String tag) {
        // The cast is unchecked, so a fragment of the wrong type fails with ClassCastException at
        // the caller's assignment. Null is returned when no fragment has the tag.
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }
}
