/*
 * Callback reporting that a view was dragged by horizontal and vertical offsets.
 */
package com.zalveren.miaolive.callback;

import android.view.View;

public interface TouchDragListener {

    void onDrag(View view, float dx, float dy);
}
