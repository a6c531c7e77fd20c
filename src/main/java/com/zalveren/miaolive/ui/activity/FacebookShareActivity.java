/*
 * Opens the Facebook share dialog for a single item described by the Intent extras, then reports
 * the outcome and closes itself. One piece of content is chosen from the extras: an image URL is
 * shared as a photo, and failing that a video or web URL is shared as a link. Success sets
 * RESULT_OK and finishes at once. Cancel and error show a toast and finish after a 500 ms delay
 * without setting a result, so the caller receives the default RESULT_CANCELED. The share
 * callbacks run only because onActivityResult forwards every result to the CallbackManager.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

public class FacebookShareActivity extends FragmentActivity {
    private Handler handler;
    private ShareDialog shareDialog;
    private ShareContent shareContent;
    private CallbackManager callbackManager;

    private String shareTitle;
    private String imageUrl;
    private String videoUrl;
    private String webUrl;

    public FacebookShareActivity() {
        // Tied to the main looper, so the delayed finish runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized, if it is not already, before the CallbackManager and ShareDialog
        // are created.
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        Intent intent = getIntent();
        shareTitle = intent.getStringExtra("share_title");
        imageUrl = intent.getStringExtra("image_url");
        videoUrl = intent.getStringExtra("video_url");
        webUrl = intent.getStringExtra("web_url");

        // The content is built from the extras before the callback is registered and the dialog is
        // shown.
        buildShareContent();

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ToastUtil.showToast(R.string.share_facebook_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(R.string.share_facebook_cancel);
                shareDialog.canShow(shareContent);
                finishDelayed();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                ToastUtil.showToast(R.string.share_facebook_failed);
                ToastUtil.showToast(error.getMessage());
                shareDialog.canShow(shareContent);
                finishDelayed();
            }
        });

        shareDialog.show(shareContent);

    }

    private void finishDelayed() {
        // Waits 500 ms and then finishes; no result is set, so the caller sees RESULT_CANCELED.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    private void buildShareContent() {
        // Null and empty strings both count as absent. The first URL present wins, so an Intent
        // carrying both an image URL and a web URL shares only the photo.
        if (imageUrl != null && !"".equals(imageUrl)) {
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.parse(imageUrl)).build();
            shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
        } else if (videoUrl != null && !"".equals(videoUrl)) {
            shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(videoUrl))
                    .build();
        } else if (webUrl != null && !"".equals(webUrl)) {
            shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(webUrl))
                    .build();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to the CallbackManager is what delivers onSuccess, onCancel or
        // onError to the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
