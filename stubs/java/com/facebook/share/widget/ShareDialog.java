// Stand-in for the Facebook Android SDK (share): ShareDialog. Service SDK, not rebuilt.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

/**
 * Shares a link or photos at once (no dialog is drawn) and reports the post it made to the
 * registered callback on the main thread. Content without a link or photo is refused with
 * onError. A test can make the next shares end as cancelled with {@link #setCancelShare(boolean)}.
 */
public class ShareDialog {

    private static volatile boolean cancelShare;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests: while set, a share ends with onCancel, as when the user closes the dialog.
     */
    public static void setCancelShare(boolean cancel) {
        cancelShare = cancel;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public boolean canShow(ShareContent content) {
        if (content instanceof ShareLinkContent) {
            return isWebUri(((ShareLinkContent) content).getContentUrl());
        }
        if (content instanceof SharePhotoContent) {
            SharePhotoContent photoContent = (SharePhotoContent) content;
            if (photoContent.getPhotos().isEmpty()) {
                return false;
            }
            for (SharePhoto photo : photoContent.getPhotos()) {
                if (photo.getImageUrl() == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void show(final ShareContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<Sharer.Result> target = callback;
                if (target == null) {
                    return;
                }
                if (!FacebookSdk.isInitialized()) {
                    target.onError(new FacebookException("The SDK has not been initialized"));
                } else if (!canShow(content)) {
                    target.onError(new FacebookException("Nothing to share"));
                } else if (cancelShare || activity == null || activity.isFinishing()) {
                    target.onCancel();
                } else {
                    target.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
                }
            }
        });
    }

    private static boolean isWebUri(Uri uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }
}
