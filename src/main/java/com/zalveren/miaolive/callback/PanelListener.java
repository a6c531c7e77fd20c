/*
 * Callbacks for a panel's layout offsets and size, its dismissal, and which of its app, emoji,
 * share and gift sections are open or closed.
 */
package com.zalveren.miaolive.callback;

public interface PanelListener {

    void onLayoutChanged(int dx, int dy, int width, int height, boolean stateChanged);

    void onPanelDismiss();

    void onStateChanged(boolean appOpened, boolean emoOpened, boolean shareClosed, boolean giftClosed);
}
