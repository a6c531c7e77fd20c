/*
 * Callback that receives the gift to be sent as a present.
 */
package com.zalveren.miaolive.callback;

import com.zalveren.miaolive.model.Gift;

/**
 * 回调送礼
 */

public interface GiftSendListener {
    void onGiftSend(Gift gift);
}
