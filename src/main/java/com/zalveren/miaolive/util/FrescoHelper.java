package com.zalveren.miaolive.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Image loading through Fresco, and its one-time setup.
 */
public class FrescoHelper {

    /**
     * Sets Fresco up once per process (AppHolder and InitializeService both call this). It runs
     * in Fresco's Java-only mode: Java heap buffers, the Java transcoder and no native code, so
     * it needs none of the native libraries and works on the JVM as well as on a device.
     */
    public static void initFresco(Context context) {
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(appContext)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(appContext, config, null, false);
    }

    /**
     * Shows the image at url; an empty url clears the view.
     */
    public static void loadImage(String url, SimpleDraweeView view) {
        if (view == null) {
            return;
        }
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    /**
     * Decodes the image near width x height pixels instead of at full size.
     */
    public static void loadImageResized(String url, SimpleDraweeView view, int width, int height) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            loadImage(url, view);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }

    /**
     * Rounds the view's corners by radiusDp, then loads the image.
     */
    public static void loadRoundedImage(Context context, String url, SimpleDraweeView view, float radiusDp) {
        if (view == null) {
            return;
        }
        RoundingParams params = view.getHierarchy().getRoundingParams();
        if (params == null) {
            params = new RoundingParams();
        }
        params.setCornersRadius(DeviceUtils.dpToPx(context, radiusDp));
        view.getHierarchy().setRoundingParams(params);
        loadImage(url, view);
    }

    /**
     * Fetches and decodes the image as a bitmap for the subscriber. The subscriber runs on the
     * pipeline's thread and the bitmap is valid only inside its callback.
     */
    public static void loadBitmap(Context context, String url, BaseBitmapDataSubscriber subscriber) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, context);
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }
}
