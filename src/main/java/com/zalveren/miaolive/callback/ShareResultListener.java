/*
 * Adapter from the Tencent share UI callbacks to EventBus: each outcome posts an EventShare
 * carrying the share type given at construction and a result of "success", "fail" or "cancel". The
 * response object and the error details are not forwarded, so subscribers see only the outcome
 * string.
 */
package com.zalveren.miaolive.callback;

import com.zalveren.miaolive.model.event.EventShare;

import org.greenrobot.eventbus.EventBus;

public class ShareResultListener implements com.tencent.tauth.IUiListener {

    private String shareType;

    public ShareResultListener(String shareType) {
        this.shareType = shareType;
    }

    @Override
    public void onComplete(Object response) {
        EventShare eventShare = new EventShare();
        eventShare.setType(shareType);
        eventShare.setResult("success");
        EventBus.getDefault().post(eventShare);
    }

    @Override
    public void onError(com.tencent.tauth.UiError e) {
        EventShare eventShare = new EventShare();
        eventShare.setType(shareType);
        eventShare.setResult("fail");
        EventBus.getDefault().post(eventShare);
    }

    @Override
    public void onCancel() {
        EventShare eventShare = new EventShare();
        eventShare.setType(shareType);
        eventShare.setResult("cancel");
        EventBus.getDefault().post(eventShare);
    }
}
