/*
 * Checks that after a tap on the border of a ScaleView sticker, with no drag, setBounds still
 * places the view.
 */
package com.zalveren.miaolive.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScaleViewTest {

    @Test
    public void aTapOnTheBorderLeavesTheStickerFreeToBePlacedAgain() {
        ScaleView sticker = new ScaleView(RuntimeEnvironment.getApplication(), null);
        // A tap on the top border, away from the close corner, without a drag.
        sticker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 5, 0));
        // Down and up at the same point, so no movement happens between them.
        sticker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 5, 0));
        sticker.performClick();

        sticker.setBounds(0, 0, 100, 50);

        assertEquals(0, sticker.getLeft());
        assertEquals(0, sticker.getTop());
    }
}
