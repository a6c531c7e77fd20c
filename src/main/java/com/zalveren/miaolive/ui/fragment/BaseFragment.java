/*
 * Base fragment that inflates the layout its subclass names through getLayoutResId. It keeps the
 * host activity and the root view in fields for subclasses.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected FragmentActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once in onCreate and kept as whatever getActivity returned then.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The container only supplies layout parameters.
        rootView = inflater.inflate(layoutResId, container, false);
        return rootView;
    }


    protected abstract int getLayoutResId();

}
