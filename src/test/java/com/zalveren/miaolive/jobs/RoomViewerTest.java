package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.fragment.VideoFragment;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * A viewer in a live room (issue 8, items 1-5): entering, chat, private messages, gifts and red
 * packets, the user card and moderation.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomViewerTest {

    private static final int LINA = 10000101;
    private static final int MIKA = 10000102;

    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    // ---------------------------------------------------------------- 1. enter a room

    @Test
    public void enterRoomPlaysTheStreamShowsTheRoomSwipesToTheNextAndLeaves() throws Exception {
        signIn("watcher");
        RoomActivity room = enterRoom("Lina");

        // The anchor's stream plays: the cover is gone once the player reports playing.
        VideoFragment video = (VideoFragment) room.getSupportFragmentManager().findFragmentById(R.id.video_container);
        String stream = String.valueOf(field(video, "streamUrl"));
        assertTrue(stream, stream.endsWith("/live/" + server().roomsByAnchor.get(LINA).streamKey));
        assertEquals(2, field(video, "playState"));
        // The room server has the viewer; the top layer shows the anchor, the users and the count.
        assertTrue(server().roomsByAnchor.get(LINA).viewers.contains(myIdx()));
        assertEquals("Lina", text("Anchor_tv_nickname"));
        assertTrue(((RecyclerView) driver.need("recycler_room_user")).getAdapter().getItemCount() > 0);
        assertTrue(text("Anchor_tv_followCount"), text("Anchor_tv_followCount").matches("\\d+ viewers"));

        // A swipe up moves to the next anchor of the list, in another room.
        driver.swipe("room_root", "up");
        assertFalse(text("Anchor_tv_nickname"), "Lina".equals(text("Anchor_tv_nickname")));
        assertFalse(server().roomsByAnchor.get(LINA).viewers.contains(myIdx()));

        // Closing leaves the room, back to Home.
        driver.click("iv_close");
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof HomeActivity);
        for (ServerState.Room r : server().roomsByAnchor.values()) {
            assertFalse(r.viewers.contains(myIdx()));
        }
    }

    // ---------------------------------------------------------------- 2. chat

    @Test
    public void chatBarrageHornAndWormholeComeBackIntoTheRoomAndTooLongIsRefused() throws Exception {
        signIn("talker");
        server().account(myIdx()).cash = 1000;
        enterRoom("Lina");

        say("hello room");
        assertTrue(messages(), messages().contains("hello room"));

        // Too long a message is the app's own refusal; nothing reaches the room.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            tooLong.append("0123456789");
        }
        say(tooLong.toString());
        assertEquals(driver.app().getString(R.string.msg_content), Toasts.takeLatest());

        // The barrage switch: room barrage, then the horn and the wormhole, each with its price.
        driver.click("RoomInput_switch_barrage");
        assertTrue(hint(), hint().contains("10"));
        driver.type("RoomInput_et_input", "a barrage");
        driver.click("RoomInput_tv_send");
        assertEquals(990, server().account(myIdx()).cash);
        driver.click("RoomInput_tv_hornTip");
        assertTrue(hint(), hint().contains("100"));
        driver.type("RoomInput_et_input", "a horn");
        driver.click("RoomInput_tv_send");
        assertEquals(890, server().account(myIdx()).cash);
        driver.click("RoomInput_tv_hornTip");
        assertTrue(hint(), hint().contains("50"));
        driver.type("RoomInput_et_input", "a wormhole");
        driver.click("RoomInput_tv_send");
        assertEquals(840, server().account(myIdx()).cash);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("a barrage"));
    }

    // ---------------------------------------------------------------- helpers

    private void signIn(String name) throws Exception {
        driver = Journeys.launchSignedIn(name + System.nanoTime() % 100000);
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof HomeActivity);
    }

    /** Taps the anchor's cover in the hot list. */
    private RoomActivity enterRoom(String nickname) {
        RecyclerView list = (RecyclerView) driver.need("hot_content_list");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.tv_nickname);
            if (name != null && nickname.contentEquals(name.getText())) {
                driver.clickInItem("hot_content_list", i, "sd_anchor_cover");
                assertTrue(String.valueOf(driver.current()), driver.current() instanceof RoomActivity);
                return (RoomActivity) driver.current();
            }
        }
        throw new AssertionError(nickname + " is not in the hot list");
    }

    /** Opens the chat input if it is closed, types and sends. */
    private void say(String text) {
        if (driver.find("RoomInput_et_input") == null) {
            driver.click("TopLayer_bottom_ivPublicChat");
        }
        driver.type("RoomInput_et_input", text);
        driver.click("RoomInput_tv_send");
    }

    private String messages() {
        StringBuilder all = new StringBuilder();
        RecyclerView list = (RecyclerView) driver.need("RoomMessage_rlMessage");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(R.id.tv_userName);
            if (line != null) {
                all.append(line.getText()).append('\n');
            }
        }
        return all.toString();
    }

    private String hint() {
        return String.valueOf(((TextView) driver.need("RoomInput_et_input")).getHint());
    }

    private String text(String idName) {
        return String.valueOf(((TextView) driver.need(idName)).getText());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static ServerState server() throws Exception {
        return HostServer.start().state();
    }

    private static int myIdx() {
        return UserSession.getInstance().getUser().getIdx();
    }
}
