/*
 * Checks GalleryAdapter's refresh timing: a second refresh right after another is not lost but is
 * delivered when the half second ends, so a user removed in between is shown as gone. An observer
 * counts the onChanged calls.
 */
package com.zalveren.miaolive.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.model.RoomUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GalleryAdapterTest {

    @Test
    public void aUserWhoLeavesRightAfterARefreshIsShownGoneWhenTheHalfSecondEnds() {
        List<RoomUser> users = new ArrayList<>();
        users.add(new RoomUser());
        users.add(new RoomUser());
        GalleryAdapter adapter = new GalleryAdapter(RuntimeEnvironment.getApplication(), users);
        final int[] notified = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0]++;
            }
        });

        // Two refreshes in quick succession, with one user removed between them.
        adapter.refresh();
        users.remove(1);
        adapter.refresh();
        // Advancing the main looper by 500 ms lets the held refresh run; a count of 2 means
        // neither refresh was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(2, notified[0]);
    }
}
