/*
 * Checks that setting a second red-packet type leaves RedPacketRainView with exactly 31 children,
 * and that the view then measures and lays out at 1080 by 1080 without throwing.
 */
package com.zalveren.miaolive.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RedPacketRainViewTest {

    @Test
    public void aSecondRoundReplacesTheBombViewsAndIsLaidOut() {
        RedPacketRainView rain = new RedPacketRainView(RuntimeEnvironment.getApplication());
        rain.setRedPacketType(1);
        // The second call has to replace the views the first call made. Views added on top of them
        // would push the count past 31.
        rain.setRedPacketType(2);

        int exactly = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        rain.measure(exactly, exactly);
        // Layout runs after the type change, so the new children are positioned before the count
        // is read.
        rain.layout(0, 0, 1080, 1080);

        assertEquals(31, rain.getChildCount());
    }
}
