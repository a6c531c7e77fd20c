/*
 * Hosts a FirstFragment in Message_container and clears the "system_reddot" flag whenever the
 * fragment reports a position change. onCreate reuses a fragment already attached to the container
 * and adds a new one only when none is found.
 */
package com.zalveren.miaolive.ui.activity;

import android.os.Bundle;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.ui.fragment.FirstFragment;
import com.zalveren.miaolive.util.SharedPrefs;

import mg.com.mlive.mliveapp.R;

public class MessageActivity extends BaseActivity implements FirstFragment.PositionListener {

    private FirstFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // If the fragment manager already holds a fragment in this container, adding another would
        // stack two there.
        fragment = (FirstFragment) getSupportFragmentManager().findFragmentById(R.id.Message_container);
        if (fragment == null) {
            fragment = new FirstFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.Message_container, fragment).commit();
        }
        // The listener is set in both cases, so a reused fragment also reports to this activity.
        fragment.setPositionListener(this);
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.message);
    }

    /**
     * Left empty because the layout and fragment are set up in onCreate.
     */
    @Override
    public void initContent() {

    }

    @Override
    public void onPositionChanged(int position) {
        // The position value is ignored, so any change clears the flag.
        SharedPrefs.putBoolean(MessageActivity.this, "system_reddot", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean useToolbar() {
        return true;
    }
}
