/*
 * Shows video thumbnails in square image views sized from the screen width, loading each picture
 * from its VideoInfo URL through Fresco at that size.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.view.Display;
import android.view.ViewGroup;

import com.app.ui.adapter.CommonAdapter;
import com.app.ui.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.VideoInfo;
import com.zalveren.miaolive.util.FrescoHelper;

import mg.com.mlive.mliveapp.R;

public class RecommendVideoAdapter extends CommonAdapter<VideoInfo> {


    @Override
    public void convertItem(ViewHolder holder, VideoInfo item, int position) {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.findView(R.id.iv_logo);
        // Assumes the view's context is an Activity; any other context makes this cast throw.
        Display display = ((Activity) simpleDraweeView.getContext()).getWindowManager().getDefaultDisplay();
        // The side is the display width divided by 3.5, e.g. a 1080 px wide display gives 308 px.
        int targetSize = (int) (display.getWidth() / 3.5);
        ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        layoutParams.width = targetSize;
        layoutParams.height = targetSize;
        simpleDraweeView.setLayoutParams(layoutParams);
        FrescoHelper.loadImageResized(item.getVideoPicUrl(), simpleDraweeView, targetSize, targetSize);
    }

    /**
     * Passes null, 0 and null up to CommonAdapter; being protected, it can only be called from
     * subclasses or this package.
     */
    protected RecommendVideoAdapter() {
        super(null, 0, null);
    }
}
