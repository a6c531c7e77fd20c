package com.zalveren.miaolive.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.ActivityStack;
import com.zalveren.miaolive.ui.fragment.WebFragment;

import mg.com.mlive.mliveapp.R;

/**
 * Hosts a WebFragment for a web page. The intent's extras become the fragment's arguments:
 * "web_type" names the page, "web_url" and "web_title" give its address and title (the title
 * also heads the toolbar), and pages opened by type carry their own parameters ("anchor_idx",
 * "show_type", "useridx", "roomid"). "web_orientation" 1 shows the page in landscape, 0 in
 * portrait. Opening a web page closes the one opened before it (ActivityStack).
 */
public class WebActivity extends BaseActivity {

    private static final String EXTRA_TYPE = "web_type";
    private static final String EXTRA_URL = "web_url";
    private static final String EXTRA_TITLE = "web_title";
    private static final String EXTRA_ORIENTATION = "web_orientation";

    private static final String FRAGMENT_TAG = "web";

    /**
     * An intent for a plain page ("web_ad") at the url, headed by the title.
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TYPE, "web_ad");
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    public static void start(Context context, String url, String title) {
        Intent intent = createIntent(context, url, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyOrientation(getIntent().getExtras());
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
    }

    private void applyOrientation(Bundle extras) {
        Object orientation = extras == null ? null : extras.get(EXTRA_ORIENTATION);
        if (orientation == null) {
            return;
        }
        String value = String.valueOf(orientation).trim();
        if ("1".equals(value)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("0".equals(value)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        return TextUtils.isEmpty(title) ? getString(R.string.app_name) : title;
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_web);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) != null) {
            return;
        }
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        if (!arguments.containsKey(EXTRA_TYPE)) {
            arguments.putString(EXTRA_TYPE, "web_ad");
        }
        WebFragment fragment = new WebFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.web_container, fragment, FRAGMENT_TAG)
                .commit();
    }

    /**
     * The fragment works out its page's title (a fixed one for some page types): it heads the
     * toolbar when there is one.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof WebFragment && actionBar != null) {
            String title = ((WebFragment) fragment).loadArguments();
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
    }
}
