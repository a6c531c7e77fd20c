/*
 * Callback for changing an image's selection; isAdd tells adding from removing.
 */
package com.zalveren.miaolive.callback;

import com.zalveren.miaolive.model.ImageItem;

public interface ImageSelectListener {
    void onImageSelected(int position, ImageItem item, boolean isAdd);
}
