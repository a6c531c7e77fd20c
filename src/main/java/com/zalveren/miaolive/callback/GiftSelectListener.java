/*
 * Callback that receives the gift the user has just selected.
 */
package com.zalveren.miaolive.callback;

import com.zalveren.miaolive.model.Gift;

public interface GiftSelectListener {
    void onGiftSelected(Gift gift);
}
