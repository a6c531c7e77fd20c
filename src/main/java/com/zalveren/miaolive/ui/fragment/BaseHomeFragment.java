/*
 * Base for home tabs. It inflates a shared layout holding an AppBarLayout and, on API 23 and
 * above, lengthens that bar by the status bar height. It then hands the bar to setupAppBar so each
 * subclass fills it. findView looks up views in the inflated root.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.zalveren.miaolive.util.DeviceUtils;

import mg.com.mlive.mliveapp.R;

public abstract class BaseHomeFragment extends Fragment {
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_home_fragment, container, false);
        AppBarLayout appBarLayout = findView(R.id.appBarLayout);
        if (Build.VERSION.SDK_INT >= 23) {
            ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
            // The bar grows by the status bar height. For example, a 168px bar with a 63px status
            // bar becomes 231px.
            layoutParams.height += DeviceUtils.getStatusBarHeight(getActivity());
            appBarLayout.setLayoutParams(layoutParams);
        }
        setupAppBar(appBarLayout);
        return rootView;
    }

    protected abstract void setupAppBar(AppBarLayout appBarLayout);

    /**
     * Returns null before onCreateView has inflated rootView. The result type is inferred from the
     * assignment, so a wrong type fails with ClassCastException at the call site.
     */
    protected <T extends View> T findView(@IdRes int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }
}
