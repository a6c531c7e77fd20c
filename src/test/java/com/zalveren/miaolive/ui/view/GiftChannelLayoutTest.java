/*
 * Tests GiftChannelLayout, the lane that shows a sender's gift, adds later equal gifts to it, and
 * clears itself after a stay. It also checks how the lane reacts to lucky wins. The @Before method
 * signs in user ME, attaches the lane to an activity, and turns animation off. It records every
 * dismissed gift and counts every onGiftChannelAttached call. Time advances only when the paused
 * main looper is idled, so each test decides exactly when the lane's posted delays run.
 */
package com.zalveren.miaolive.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalveren.miaolive.manager.TestSessions;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.LuckyWin;
import com.zalveren.miaolive.net.SocketPackets;
import com.zalveren.miaolive.util.FrescoHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftChannelLayoutTest {

    /**
     * The signed-in user's idx. Gifts and wins with this sender belong to the user's own gifts.
     */
    private static final int ME = 5;

    private GiftChannelLayout lane;
    private final List<Gift> dismissed = new ArrayList<>();
    /**
     * Counts onGiftChannelAttached calls, which the second test treats as the big-win signal.
     */
    private int bigWins;

    @Before
    public void lane() {
        TestSessions.signIn(ME, null);
        FrescoHelper.initFresco(RuntimeEnvironment.getApplication());
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        lane = new GiftChannelLayout(room);
        // Attached, as in the room: a view runs its posted delays only then.
        room.setContentView(lane);
        lane.setAnim(false);
        lane.setOnDismissListener((channel, gift) -> dismissed.add(gift));
        lane.setOnGiftListener(new GiftChannelLayout.ChannelGiftListener() {
            @Override
            public void onGiftChannelAttached(GiftChannelLayout channel) {
                bigWins++;
            }

            @Override
            public void showGiftSender(Gift gift) {
            }
        });
    }

    /** A received gift as the socket hands it over. */
    private static Gift gift(int from, int count) {
        // Five little-endian ints: sender, 6, 100, count, 0. The 6 and 100 match the toUserIdx and
        // giftId used in win, so only sender and count vary between the test's gifts.
        return new Gift(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(from).putInt(6).putInt(100).putInt(count).putInt(0).array());
    }

    private static LuckyWin win(int from, int count) {
        SocketPackets.SixIntHeader header = new SocketPackets.SixIntHeader();
        header.fromUserIdx = from;
        header.toUserIdx = 6;
        header.giftId = 100;
        header.winCount = count;
        return new LuckyWin(header);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void equalGiftMergedInAddsToTheTotalAndRestartsTheThreeSecondStay() {
        Gift first = gift(7, 2);
        lane.showGift(first);
        // Two seconds in, still inside the first three-second stay, an equal gift from sender 7
        // arrives. The same gift from sender 8 is not treated as the same.
        idle(2000);
        Gift again = gift(7, 3);
        assertTrue(lane.isSameGift(again));
        assertFalse(lane.isSameGift(gift(8, 3)));
        lane.mergeGift(again);
        // The merged total is 2 + 3 = 5.
        assertEquals(5, lane.getCurrentGift().getEndNum());

        // Merged at t = 2000, the lane must still show at 2000 + 2900 = 4900 and be gone by 5100.
        // A stay that ran from the first show would have ended at 3000, so this proves the merge
        // restarted it.
        idle(2900);
        assertTrue(lane.isShowing());
        assertTrue(dismissed.isEmpty());
        idle(200);
        assertFalse(lane.isShowing());
        assertEquals(1, dismissed.size());
        // The dismiss listener gets the first gift object, so merging added to it rather than
        // replacing it.
        assertSame(first, dismissed.get(0));
    }

    @Test
    public void winOf500OrMoreOnTheUsersOwnGiftTellsTheListener() {
        lane.showGift(gift(ME, 1));
        // 499 is one below the 500 threshold and must not notify the listener. The 1600 ms idle
        // lets any delayed handling of that win run before the count is checked.
        lane.showLuckyWin(win(ME, 499));
        idle(1600);
        assertEquals(0, bigWins);
        // Exactly 500 on the user's own gift notifies the listener at once, without any idling.
        lane.showLuckyWin(win(ME, 500));
        assertEquals(1, bigWins);

        // A win of 800 on sender 8's gift leaves the count at 1. The threshold only notifies for
        // wins on the signed-in user's gifts.
        lane.showGift(gift(8, 1));
        lane.showLuckyWin(win(8, 800));
        assertEquals(1, bigWins);
    }
}
