/*
 * Supplies a top-layer fragment whose only behaviour is inflating fragment_top_empty, without
 * attaching the layout to its container.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import mg.com.mlive.mliveapp.R;

public class TopEmptyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_empty, container, false);
    }
}
