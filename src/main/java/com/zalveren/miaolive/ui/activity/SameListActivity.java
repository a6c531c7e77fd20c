package com.zalveren.miaolive.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.ui.fragment.HomeTabListFragment;
import com.zalveren.miaolive.ui.fragment.HotFragment;

import mg.com.mlive.mliveapp.R;

/**
 * One home-page category on its own screen. The tab comes in the "data" extra. A tab of type 1
 * (the "more" entry) shows the list of every category (HomeTabListFragment); any other tab shows
 * its anchors (HotFragment in its secondary form). A category picked from the list opens over
 * the list, and back returns to it.
 */
public class SameListActivity extends BaseActivity {

    private static final int TAB_TYPE_MORE = 1;

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public String getTitleText() {
        HomeTab tab = getIntent().getParcelableExtra("data");
        return tab == null || tab.getTabName() == null ? "" : tab.getTabName();
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_same_list);
        if (getSupportFragmentManager().findFragmentById(R.id.same_list_container) == null) {
            HomeTab tab = getIntent().getParcelableExtra("data");
            if (tab != null) {
                showTab(tab);
            }
        }
    }

    public void showTab(HomeTab tab) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.same_list_container);
        Fragment fragment;
        if (tab.getTabType() == TAB_TYPE_MORE) {
            fragment = new HomeTabListFragment();
        } else {
            fragment = new HotFragment();
            Bundle args = new Bundle();
            args.putSerializable("tabInfo", tab);
            args.putBoolean("secondary", true);
            args.putBoolean("onlyAd", false);
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.same_list_container, fragment);
        if (current != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        if (actionBar != null && tab.getTabName() != null) {
            actionBar.setTitle(tab.getTabName());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back from a category to the list: the list's title again.
        if (actionBar != null && !isFinishing()) {
            actionBar.setTitle(getTitleText());
        }
    }
}
