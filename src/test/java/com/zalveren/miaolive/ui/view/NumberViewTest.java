/*
 * Checks that NumberView invalidates itself when its number changes from 12 to 34, two values with
 * the same digit count.
 */
package com.zalveren.miaolive.ui.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberViewTest {

    @Test
    public void aNewNumberOfTheSameLengthIsRedrawn() {
        Application app = RuntimeEnvironment.getApplication();
        NumberView number = new NumberView(app, null);
        new FrameLayout(app).addView(number);
        number.setNumber(12);
        // Clearing the flag after the first number means the assertion below sees only the
        // invalidation caused by setNumber(34).
        shadowOf(number).clearWasInvalidated();

        number.setNumber(34);

        assertTrue(shadowOf(number).wasInvalidated());
    }
}
