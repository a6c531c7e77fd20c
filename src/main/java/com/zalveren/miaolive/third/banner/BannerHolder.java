package com.zalveren.miaolive.third.banner;

import android.content.Context;
import android.view.View;

/**
 * One banner page: createView builds its view once, updateUI shows the data item at position.
 */
public interface BannerHolder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
