/*
 * Checks that a follow started from EndLiveFragment is kept in FollowCache even when the fragment
 * is removed before the reply arrives. HostServer.start and TestSessions.signIn run first, signing
 * in user 10000101. The test then polls the cache while letting the main looper handle the reply.
 */
package com.zalveren.miaolive.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.TestSessions;
import com.zalveren.miaolive.model.Room;

import mg.com.mlive.mliveapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndLiveFragmentTest {

    @Test
    public void aFollowRepliedAfterTheEndScreenIsLeftIsStillKeptWithoutTouchingTheScreen() throws Exception {
        HostServer.start();
        TestSessions.signIn(10000101, "");
        // Not followed yet (an earlier test in this process may have followed the anchor).
        if (FollowCache.getInstance().isFollowing(10000102)) FollowCache.getInstance().removeFollow(10000102);
        Room room = new Room();
        room.setWatchAnchorId(10000102);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EndLiveFragment end = EndLiveFragment.newInstance(room, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, end).commitNow();

        end.getView().findViewById(R.id.bt_follow).performClick();
        // The user leaves the end screen before the reply comes.
        activity.getSupportFragmentManager().beginTransaction().remove(end).commitNow();
        // Polls at most 50 times, 100 ms apart (about five seconds), idling the main looper each
        // time so a reply posted there is handled.
        for (int i = 0; i < 50 && !FollowCache.getInstance().isFollowing(10000102); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(FollowCache.getInstance().isFollowing(10000102));
    }
}
