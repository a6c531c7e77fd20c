/*
 * Builds one full-page Fresco image view for a banner page and fills it from whatever data item
 * the banner hands over. createView must run before updateUI, because updateUI loads into the view
 * that createView stored. Each holder keeps a single view, so one holder serves one page. The
 * picture URL is chosen by the item's runtime type.
 */
package com.zalveren.miaolive.third.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.ActivityInRoom;
import com.zalveren.miaolive.model.AdInfo;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.util.FrescoHelper;

/**
 * A banner page showing one picture with Fresco: the big picture of an ad (home and splash
 * banners), the picture of an in-room activity, or a plain image URL.
 */
public class ImageBannerHolder<T> implements BannerHolder<T> {

    /**
     * Applied to the drawee hierarchy once, in createView, so later changes would not reach a view
     * already built.
     */
    private final ScalingUtils.ScaleType scaleType;
    private SimpleDraweeView imageView;

    /**
     * FIT_XY stretches the picture to fill both sides of the page, ignoring its aspect ratio.
     */
    public ImageBannerHolder() {
        this(ScalingUtils.ScaleType.FIT_XY);
    }

    public ImageBannerHolder(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.getHierarchy().setActualImageScaleType(scaleType);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, T data) {
        // Passes the URL chosen by pictureOf to the view that createView made.
        FrescoHelper.loadImage(pictureOf(data), imageView);
    }

    /**
     * An AdInfo or SplashAd gives its big picture, an ActivityInRoom gives its picture, and a
     * String is itself the URL. Any other item, null included, yields null.
     */
    private static String pictureOf(Object data) {
        if (data instanceof AdInfo) {
            return ((AdInfo) data).getBigPic();
        } else if (data instanceof SplashAd) {
            return ((SplashAd) data).getBigPic();
        } else if (data instanceof ActivityInRoom) {
            return ((ActivityInRoom) data).getPicture();
        } else if (data instanceof String) {
            return (String) data;
        }
        return null;
    }
}
