package com.zalveren.miaolive.callback;

/**
 * Told by UserSession when the signed-in user's data changes.
 */

public interface LifecycleCallback {

    /**
     * A profile field changed (nickname, sign, photo, sex, fans, follows, ...). The grade level
     * and the cash have their own callbacks.
     */
    void onUserInfoChanged();

    void onGradeLevelChanged();

    void onCashChanged();
}
