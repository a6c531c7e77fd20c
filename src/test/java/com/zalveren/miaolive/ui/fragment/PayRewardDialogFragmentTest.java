/*
 * Checks that the pay-reward dialog closes itself about five seconds after it is shown. It also
 * checks that this delayed close does not throw if the host activity was first stopped with its
 * state saved, or was destroyed. Each test builds a fresh FragmentActivity and shows the dialog
 * through the shared show helper. It then moves the paused main looper forward 5100 ms so the
 * pending close runs.
 */
package com.zalveren.miaolive.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zalveren.miaolive.util.FrescoHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayRewardDialogFragmentTest {

    @Before
    public void fresco() {
        // The layout holds drawee views; the app sets Fresco up at its start.
        FrescoHelper.initFresco(RuntimeEnvironment.getApplication());
    }

    /**
     * Shows the dialog and runs the fragment transaction at once. Without
     * executePendingTransactions the commit would still be queued, and getDialog would return null
     * at the assertion below.
     */
    private static PayRewardDialogFragment show(FragmentActivity host) {
        PayRewardDialogFragment reward = PayRewardDialogFragment.newInstance(10000103, 300);
        reward.show(host.getSupportFragmentManager(), "payRewardDialogFragment");
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(reward.getDialog());
        return reward;
    }

    @Test
    public void theDialogClosesByItselfAfterFiveSeconds() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog dialog = show(host).getDialog();
        // 5100 ms goes 100 ms past the five-second mark, so the scheduled close has surely run by
        // the time isShowing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void goingToTheBackgroundBeforeItClosesByItselfDoesNotCrash() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Dialog dialog = show(controller.get()).getDialog();
        // The user leaves the app: the screen is stopped and its state saved.
        controller.pause().stop().saveInstanceState(new android.os.Bundle());
        // The close now fires after onSaveInstanceState has run. The test passes only if that
        // dismissal goes through without throwing and the dialog ends up hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingTheScreenBeforeItClosesByItselfDoesNotCrash() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        show(controller.get());
        // The host is destroyed while the close is still pending. This test has no assertion, so
        // it fails only if running that pending close throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
    }
}
