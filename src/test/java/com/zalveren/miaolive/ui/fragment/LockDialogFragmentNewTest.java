/*
 * Checks that LockDialogFragmentNew submits the four password digits to its OnSubmitListener once
 * all four boxes are filled, with type 0 and coupon amount 0. The test sets up what the fragment
 * needs itself: a new AppConfig is put into the AppConfigManager singleton's appConfig field by
 * reflection, and Fresco is set up, before the fragment is added to a plain FragmentActivity.
 */
package com.zalveren.miaolive.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.model.AppConfig;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.util.FrescoHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockDialogFragmentNewTest {

    @Test
    public void aViewersFourDigitsAreSubmittedToTheListener() throws Exception {
        // The app loads its config and sets Fresco up at its start.
        Field config = AppConfigManager.class.getDeclaredField("appConfig");
        config.setAccessible(true);
        // A new default AppConfig replaces whatever the singleton held.
        config.set(AppConfigManager.getInstance(), new AppConfig());
        FrescoHelper.initFresco(RuntimeEnvironment.getApplication());

        LockDialogFragmentNew lock = new LockDialogFragmentNew();
        final List<String> submitted = new ArrayList<>();
        lock.setListener(new LockDialogFragmentNew.OnSubmitListener() {
            @Override
            public void onSubmit(String password, int type, int couponAmount, Gift sGift, int giftCount) {
                submitted.add(password + "/" + type + "/" + couponAmount);
            }

            @Override
            public void onDetached() {
            }

            @Override
            public void onBeforeSubmit() {
            }
        });
        Bundle args = new Bundle();
        // A coupon price of 5 is passed in, yet the expected submission has type 0 and amount 0,
        // so typing digits submits a password, not a coupon payment.
        args.putInt("roomCoupon", 5);
        lock.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lock).commitNow();

        View view = lock.getView();
        int[] boxes = {R.id.et_first, R.id.et_second, R.id.et_third, R.id.et_four};
        // No submit button is clicked; filling the boxes alone leads to the submission.
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) view.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }

        // Exactly one submission, so filling the first three boxes does not submit.
        assertEquals("[1234/0/0]", submitted.toString());
    }
}
