/*
 * Callback for an image click, passing the view, the image item and its list position.
 */
package com.zalveren.miaolive.callback;

import android.view.View;

import com.zalveren.miaolive.model.ImageItem;

public interface ImageClickListener {
    void onImageClick(View view, ImageItem image, int position);
}
