/*
 * Checks the multi-select flow of ImageGridActivity. Clicks toggle images in the PickerConfig
 * singleton, which takes nine at most, and the done button returns the picks in the result intent.
 * Multi-select is switched on in that singleton first; the activity is only created, and
 * onImageClick is called directly rather than through the grid.
 */
package com.zalveren.miaolive.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.picker.PickerConfig;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageGridActivityTest {

    private ImageGridActivity picker;

    @Before
    public void openPicker() {
        PickerConfig.getInstance().setMultiSelect(true);
        // Created only: resuming needs the app's Application, which the rules here do not.
        picker = Robolectric.buildActivity(ImageGridActivity.class).create().get();
    }

    /**
     * The asserts compare fresh items with stored ones, so two ImageItems with the same path must
     * count as equal.
     */
    private static ImageItem image(int i) {
        ImageItem item = new ImageItem();
        item.path = "/sdcard/DCIM/" + i + ".jpg";
        return item;
    }

    private void click(int i) {
        picker.onImageClick(null, image(i), i);
    }

    @Test
    public void multiSelectTogglesStopsAtNineAndDoneReturnsThePicks() {
        // Ten clicks on ten images: nine are taken and the tenth is refused.
        for (int i = 0; i < 10; i++) {
            click(i);
        }
        List<ImageItem> selected = PickerConfig.getInstance().getSelectedItems();
        assertEquals(9, selected.size());
        assertFalse(selected.contains(image(9)));
        // Clicking a picked image again removes it, so 9 drops to 8 and image 1 becomes the first
        // pick.
        click(0);
        assertEquals(8, selected.size());

        picker.findViewById(R.id.image_grid_done).performClick();
        assertTrue(picker.isFinishing());
        // The done button finishes the activity with result code 1004.
        assertEquals(1004, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        // The picks come back as an ArrayList under "extra_result_items", in the order they were
        // picked.
        ArrayList<?> picks = (ArrayList<?>) data.getSerializableExtra("extra_result_items");
        assertEquals(8, picks.size());
        assertEquals(image(1), picks.get(0));
    }

    @Test
    public void doneWithNothingPickedStaysOpen() {
        // With nothing picked, done only shows a toast and leaves the activity open.
        picker.findViewById(R.id.image_grid_done).performClick();
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.image_grid_none_selected), ShadowToast.getTextOfLatestToast());
    }
}
