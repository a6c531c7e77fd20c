/*
 * Loads an image from a local file path into a plain ImageView or a Fresco SimpleDraweeView at a
 * requested size.
 */
package com.zalveren.miaolive.picker;

import android.app.Activity;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public interface ImageLoader {

    void loadImageView(Activity activity, String filePath, ImageView imageView, int width, int height);

    void loadDraweeView(Activity activity, String filePath, SimpleDraweeView draweeView, int width, int height);
}
