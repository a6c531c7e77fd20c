/*
 * Implements the loader by turning the file path into a file URI; only the Fresco path applies the
 * requested width and height.
 */
package com.zalveren.miaolive.picker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoaderImpl implements ImageLoader {

    @Override
    public void loadImageView(Activity activity, String filePath, ImageView imageView, int width, int height) {
        imageView.setImageURI(Uri.parse("file://" + filePath));
    }

    @Override
    public void loadDraweeView(Activity activity, String filePath, SimpleDraweeView draweeView, int width, int height) {
        // ResizeOptions lets Fresco decode the file down to about width by height rather than at
        // full size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + filePath))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // Passing the view's current controller lets Fresco reuse it rather than build a new one,
        // which matters when views are recycled.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<>())
                .setImageRequest(request)
                .build());
    }
}
