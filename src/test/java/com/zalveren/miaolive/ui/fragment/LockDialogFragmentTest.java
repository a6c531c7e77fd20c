/*
 * Checks LockDialogFragment as a shown dialog. With a roomCoupon argument it offers paying that
 * many coupons alongside the password boxes, and filling the four digit boxes passes the password
 * and an amount of 0 to the OnPasswordListener. Each test shows the fragment on a fresh
 * FragmentActivity and runs the pending transaction, so the dialog exists before its views are
 * read.
 */
package com.zalveren.miaolive.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalveren.miaolive.util.FrescoHelper;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockDialogFragmentTest {

    @Before
    public void fresco() {
        // The layout holds drawee views; the app sets Fresco up at its start.
        FrescoHelper.initFresco(RuntimeEnvironment.getApplication());
    }

    /**
     * show() only queues a transaction; executePendingTransactions runs it, so getDialog returns
     * the dialog.
     */
    private static Dialog show(LockDialogFragment lock, Bundle args) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        lock.setArguments(args);
        lock.show(host.getSupportFragmentManager(), "lock");
        host.getSupportFragmentManager().executePendingTransactions();
        return lock.getDialog();
    }

    @Test
    public void aViewerIsOfferedToPayTheRoomsCoupons() {
        Bundle args = new Bundle();
        args.putInt("roomCoupon", 5);
        Dialog dialog = show(new LockDialogFragment(), args);

        TextView tip = dialog.findViewById(R.id.Lock_tvGiftTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip text carries the roomCoupon value 5, and the "or" separator and the confirm
        // button are shown with it.
        assertEquals("Pay 5 coupons to unlock", tip.getText().toString());
        assertEquals("or", ((TextView) dialog.findViewById(R.id.Lock_tvSeparator)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.Lock_confirm).getVisibility());
    }

    @Test
    public void fourDigitsAreSubmittedToTheListener() {
        LockDialogFragment lock = new LockDialogFragment();
        final List<String> submitted = new ArrayList<>();
        lock.setListener(new LockDialogFragment.OnPasswordListener() {
            @Override
            public void onPasswordSubmitted(String password, int amount) {
                submitted.add(password + "/" + amount);
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onDismissed() {
            }
        });
        // An empty bundle sets no coupon price.
        Dialog dialog = show(lock, new Bundle());
        int[] boxes = {R.id.et_first, R.id.et_second, R.id.et_third, R.id.et_four};
        // Filling the fourth box is enough: the listener gets "1234" with amount 0, exactly once.
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }

        assertEquals("[1234/0]", submitted.toString());
    }
}
