/*
 * Reuses WebFragment with the web_game_fragment layout. For the web_game type, it decides on each
 * touch-down whether parent views may take over the gesture. Touches that start in the top 400
 * pixels of the web view stay with the page, and lower touches can be intercepted by a parent.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import mg.com.mlive.mliveapp.R;

public class WebGameFragment extends WebFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // webView is still null when the parent returned early for lack of network.
        if ("web_game".equals(webType) && webView != null){
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // y is in pixels relative to the web view, so the 400 threshold covers a
                    // different share of the screen on each density.
                    float y = event.getY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (y < 400) {
                            webView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            webView.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    // Returning false lets the web view handle the event as usual.
                    return false;
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_game_fragment;
    }
}
