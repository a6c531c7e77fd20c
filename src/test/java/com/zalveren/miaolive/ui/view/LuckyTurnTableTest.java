/*
 * Checks which slice LuckyTurnTable reports as under the pointer after a rotation, and the labels
 * it builds for a show type other than 0. The first test reads the index passed to onRotateStart
 * when rotateTo is called. The second inspects the view tree that setSlices builds.
 */
package com.zalveren.miaolive.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LuckyTurnTableTest {

    @Test
    public void theSliceUnderThePointerIsFoundWithTheSlicesFractionalAngles() {
        LuckyTurnTable table = new LuckyTurnTable(RuntimeEnvironment.getApplication());
        // Seven slices of 360 / 7 ≈ 51.43 degrees each, so every inner slice boundary falls on a
        // fractional angle.
        table.setSlices(0, Arrays.asList("1", "2", "3", "4", "5", "6", "7"));
        final int[] started = {-1};
        table.setOnTurnTableResultListener(new LuckyTurnTable.ResultListener() {
            @Override
            public void onRotateStart(int index) {
                started[0] = index;
            }

            @Override
            public void onRotateEnd(int index) {
            }
        });

        // 270 - 116 = 154 lies in the third of seven slices of 51.43 degrees (102.86 to 154.29).
        table.rotateTo(116);

        // Index 2 is the third slice. Whole 51-degree slices would give boundaries 102 to 153 and
        // put 154 at 154 / 51 ≈ 3.02, index 3. The fractional widths matter here.
        assertEquals(2, started[0]);
    }

    @Test
    public void aWheelOfAnotherShowTypeGetsOneBlankLabelPerSlice() {
        LuckyTurnTable table = new LuckyTurnTable(RuntimeEnvironment.getApplication());
        table.setSlices(1, Arrays.asList("1", "2", "3"));

        // The turning container holds the wheel and then the three labels.
        ViewGroup wheel = (ViewGroup) table.getChildAt(0);
        assertEquals(4, wheel.getChildCount());
        // Index 1 is the first label after the wheel at index 0. Its text stays empty although its
        // value is "1".
        assertEquals("", ((TextView) wheel.getChildAt(1)).getText().toString());
    }
}
