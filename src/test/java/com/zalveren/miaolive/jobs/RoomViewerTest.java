package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.fragment.VideoFragment;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A viewer in a live room: entering, chat, private messages, gifts and red
 * packets, the user card and moderation.
 *
 * <p>The app keeps process-wide singletons (the session, the chat tables' cache, the follow
 * cache, the socket) and each test is a new install with a new user, so each runs in its own
 * Robolectric sandbox, as in a fresh process: the distinct instrumentedPackages entry of each
 * test's Config makes the sandbox distinct (the package itself names no class).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomViewerTest {

    private static final int LINA = 10000101;

    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    // ---------------------------------------------------------------- 1. enter a room

    @Test
    @Config(instrumentedPackages = "fresh.process.1")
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
        assertEquals("Lina", driver.text("Anchor_tv_nickname"));
        assertTrue(((RecyclerView) driver.need("recycler_room_user")).getAdapter().getItemCount() > 0);
        assertTrue(driver.text("Anchor_tv_followCount"), driver.text("Anchor_tv_followCount").matches("\\d+ viewers"));

        // A swipe up moves to the next anchor of the list, in another room.
        driver.swipe("room_root", "up");
        // The next room is entered a moment later.
        driver.advance(1000);
        assertFalse(server().roomsByAnchor.get(LINA).viewers.contains(myIdx()));
        String next = driver.text("Anchor_tv_nickname");
        boolean inNext = false;
        for (ServerState.Room r : server().roomsByAnchor.values()) {
            inNext |= r.viewers.contains(myIdx()) && next.equals(server().account(r.anchorIdx).nickname);
        }
        assertTrue(next, inNext);

        // Closing leaves the room, back to Home (a second after the tap that entered it).
        driver.pauseBetweenTaps();
        driver.click("iv_close");
        assertTrue(driver.describe(), driver.current() instanceof HomeActivity);
        for (ServerState.Room r : server().roomsByAnchor.values()) {
            assertFalse(r.viewers.contains(myIdx()));
        }
    }

    // ---------------------------------------------------------------- 2. chat

    @Test
    @Config(instrumentedPackages = "fresh.process.2")
    public void chatBarrageHornAndWormholeComeBackIntoTheRoomAndTooLongIsRefused() throws Exception {
        signIn("talker");
        server().account(myIdx()).cash = 1000;
        int pal = server().newAccount("pal" + System.nanoTime() % 100000, 10, "Pal").idx;
        server().roomsByAnchor.get(LINA).viewers.add(pal);
        enterRoom("Lina");

        say("hello room");
        waitFor(() -> messages().contains("hello room"));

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
        waitFor(() -> driver.shownText().contains("a barrage"));

        // An @: the "@" typed opens the room's users; the one picked is addressed, and it comes back.
        driver.click("RoomInput_switch_barrage");
        driver.type("RoomInput_et_input", "@");
        assertEquals("SelectChatActivity", driver.current().getClass().getSimpleName());
        List<?> users = (List<?>) field(driver.current(), "users");
        for (int i = 0; i < users.size(); i++) {
            if (((RoomUser) users.get(i)).getIdx() == pal) {
                driver.clickItem("gridView_chat2", i);
            }
        }
        assertEquals("@Pal,", driver.text("RoomInput_et_input"));
        say("@Pal,see you");
        waitFor(() -> messages().contains("@Pal,see you"));
    }


    // ---------------------------------------------------------------- 3. private messages

    @Test
    @Config(instrumentedPackages = "fresh.process.3")
    public void privateMessagesArriveAreKeptCountedAnsweredAndRefusedWhenBlocked() throws Exception {
        signIn("penpal");
        // A private message comes from a user in the same room.
        int pal = server().newAccount("pal" + System.nanoTime() % 100000, 10, "Pal").idx;
        server().roomsByAnchor.get(LINA).viewers.add(pal);
        enterRoom("Lina");

        // Pal writes: the message is kept in the chat tables and counted as unread.
        HostServer.start().socket().pm(pal, myIdx(), "hello from Pal");
        driver.settle();
        waitFor(() -> SharedPrefs.getInt(driver.app(), "unReadPMCount", 0) == 1);
        List<RoomUser> chats = AppDatabase.getInstance(driver.app()).getRecentChats();
        assertEquals(1, chats.size());
        assertEquals(pal, chats.get(0).getIdx());
        assertEquals(1, chats.get(0).getUnreadCount());
        assertEquals(1, SharedPrefs.getInt(driver.app(), "unReadPMCount", 0));

        // The conversation list, then the conversation: the message shows; the answer goes out.
        driver.click("TopLayer_bottom_ivPrivateChat");
        assertTrue(driver.shownText(), driver.shownText().contains("hello from Pal"));
        driver.clickItem("private_chat_recyclerView", 0);
        assertNotNull(driver.find("lv_chat"));
        driver.type("edit_input", "hello Pal");
        driver.click("bt_send");
        waitFor(() -> driver.shownText().contains("hello Pal"));
        ServerState state = server();
        int me = myIdx();
        waitFor(() -> {
            synchronized (state) {
                for (ServerState.PrivateMessage pm : state.privateMessages) {
                    if (pm.from == me && pm.to == pal && "hello Pal".equals(pm.text)) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(0, AppDatabase.getInstance(driver.app()).getRecentChats().get(0).getUnreadCount());

        // Once Pal has blocked this viewer, the room server refuses and the app says so.
        server().blockSet(1, pal).add(myIdx());
        driver.type("edit_input", "still there?");
        driver.click("bt_send");
        waitFor(() -> "This user does not accept your messages".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- 4. gifts, fireworks, red packets, likes

    @Test
    @Config(instrumentedPackages = "fresh.process.4")
    public void giftsCostTheirPriceAnimateOfferATopUpWhenShortAndFireworksRedPacketsAndLikesReachTheRoom() throws Exception {
        signIn("giver");
        ServerState.Account bob = server().newAccount("bob" + System.nanoTime() % 100000, 10, "Bob");
        bob.cash = 500;
        server().roomsByAnchor.get(LINA).viewers.add(bob.idx);
        enterRoom("Lina");
        ServerState.Room lina = server().roomsByAnchor.get(LINA);

        // A like: a tap on the room (sent at once; the taps of the next 5 s follow together).
        driver.click("rl_play");
        driver.advance(5000);
        assertEquals(1, lina.likes);

        // The cake (20 coins) once: the cash falls by its price and the gift's animation shows.
        driver.click("TopLayer_bottom_ivGift");
        assertEquals("100", driver.text("GiftPanel_tvCouponCount"));
        driver.clickText("20");
        assertEquals("X1", driver.text("GiftPanel_tvGiftNum"));
        driver.click("GiftPanel_btnSend");
        assertEquals(80, server().account(myIdx()).cash);
        assertEquals("80", driver.text("GiftPanel_tvCouponCount"));
        // The gift's channel in the room's gift animation layout plays the cake (in, 3 s, out).
        assertFalse(((List<?>) field(driver.need("rl_gift_container"), "channelLayouts")).isEmpty());
        driver.advance(4000);
        List<?> shown = (List<?>) field(driver.need("rl_gift_container"), "recentGifts");
        assertEquals("Cake", ((com.zalveren.miaolive.model.Gift) shown.get(0)).getName());

        // Nine cakes cost more than is left: the top-up offer, and nothing is spent.
        driver.clickText("20");
        assertEquals("X9", driver.text("GiftPanel_tvGiftNum"));
        driver.click("GiftPanel_btnSend");
        waitFor(() -> driver.shownText().contains(driver.app().getString(R.string.live_no_enough_currency)));
        assertEquals(80, server().account(myIdx()).cash);
        driver.clickText(driver.app().getString(R.string.live_no_money));

        // The firework (300 coins) from the second tab, after a top-up elsewhere.
        server().account(myIdx()).cash = 500;
        driver.clickText("Special");
        driver.clickText("300");
        driver.click("GiftPanel_btnSend");
        ServerState.Account me = server().account(myIdx());
        assertEquals(200, me.cash);
        // It plays: its sender shows in the chat, then its box, which a tap claims for some coins.
        waitFor(() -> driver.find("rl_firework_box") != null && driver.need("rl_firework_box").isShown());
        List<?> chats = (List<?>) field(driver.current().findViewById(R.id.roomMessageListView), "messages");
        assertTrue(chats.stream().anyMatch(c -> ((com.zalveren.miaolive.model.Chat) c).getType() == 279
                && ((com.zalveren.miaolive.model.Chat) c).getFromUserIdx() == myIdx()));
        driver.click("rl_firework_box");
        waitFor(() -> me.cash > 200);
        long left = me.cash;

        // A red packet: too few coins is the app's own refusal, then one of 100 goes out.
        driver.clickText("Red packet");
        driver.click("GiftPanel_btnSend");
        driver.type("packet", "5");
        driver.click("launch_packet");
        assertEquals(driver.app().getString(R.string.heart_not_enough_tip, 100), Toasts.takeLatest());
        driver.type("packet", "100");
        driver.click("launch_packet");
        assertEquals(left - 100, me.cash);
        assertEquals(1, server().redPackets.size());

        // It rains in the room: a tap grabs the share the server computes, and the rank lists it.
        ServerState.RedPacket packet = server().redPackets.values().iterator().next();
        waitFor(() -> driver.find("red_packet_rain") != null);
        ((android.view.ViewGroup) driver.need("red_packet_rain")).getChildAt(0).performClick();
        waitFor(() -> packet.grabbed.containsKey(myIdx()));
        int share = packet.grabbed.get(myIdx());
        waitFor(() -> ("+" + share).equals(driver.text("cash")));
        assertEquals(left - 100 + share, me.cash);
        driver.advance(14000);
        waitFor(() -> driver.find("packet_rank") != null);
        assertEquals(1, ((android.widget.ListView) driver.need("packet_rank")).getAdapter().getCount());
        assertTrue(driver.shownText(), driver.shownText().contains(UserSession.getInstance().getUser().getNickname()));

        // Another viewer's heart packet (gift 41) rains too, and is grabbed the same way.
        driver.click("know");
        HostServer.start().socket().redPacket(bob.idx, LINA, 100, 41);
        ServerState.RedPacket heart = server().redPackets.get(packet.id + 1);
        waitFor(() -> driver.find("red_packet_rain") != null);
        assertEquals(driver.app().getString(R.string.packet_user_new), driver.text("RedPacket_tvTitle"));
        ((android.view.ViewGroup) driver.need("red_packet_rain")).getChildAt(0).performClick();
        waitFor(() -> heart.grabbed.containsKey(myIdx()));
        assertEquals(left - 100 + share + heart.grabbed.get(myIdx()), me.cash);
    }

    // ---------------------------------------------------------------- 5. user card and moderation

    @Test
    @Config(instrumentedPackages = "fresh.process.5")
    public void userCardFollowsMentionsWritesAndModeratesAsTheLevelAllows() throws Exception {
        signIn("moderator");
        ServerState.Account other = server().newAccount("bystander" + System.nanoTime() % 100000, 10, "Bystander");
        server().roomsByAnchor.get(LINA).viewers.add(other.idx);
        enterRoom("Lina");

        // The anchor's card: follow, then @.
        driver.click("Anchor_iv_head");
        assertEquals("Lina", driver.text("UserInfoPopup_tvNickName"));
        driver.click("UserInfoPopup_llFollow");
        ServerState state = server();
        waitFor(() -> state.followSet(myIdx()).contains(LINA));
        driver.click("UserInfoPopup_llAt");
        assertTrue(driver.text("RoomInput_et_input"), driver.text("RoomInput_et_input").startsWith("@Lina"));
        driver.click("rl_play");

        // An ordinary viewer may only seal and report another viewer, not kick.
        openCardOf("Bystander");
        driver.click("UserInfoPopup_ivMore");
        assertNull(driver.find("ViewUserInfoMore_tvKickOut"));
        driver.click("ViewUserInfoMore_tvReport");
        assertEquals("ReportActivity", driver.current().getClass().getSimpleName());
        driver.back();

        // A manager (level 50) may kick: the bystander is out of the room.
        server().account(myIdx()).led = 50;
        Journeys.restart(driver);
        waitFor(() -> driver.current() instanceof HomeActivity);
        waitFor(() -> ((RecyclerView) driver.need("hot_content_list")).getAdapter().getItemCount() >= 4);
        enterRoom("Lina");
        openCardOf("Bystander");
        driver.click("UserInfoPopup_ivMore");
        driver.click("ViewUserInfoMore_tvKickOut");
        driver.click("button1");
        ServerState.Room lina = server().roomsByAnchor.get(LINA);
        waitFor(() -> lina.kickedUntil.containsKey(other.idx));
        com.zalveren.miaolive.model.Room shown = (com.zalveren.miaolive.model.Room) field(driver.current(), "room");
        waitFor(() -> shown.findRoomUserById(other.idx) == null);

        // Kicked in turn by the top manager from his phone: the room says by whom, and closes.
        ServerState.Account kai = state.accountByName("staff.kai");
        kaiSends("login", String.valueOf(kai.idx), kai.socketPwd, 10);
        kaiSends("enterroom", lina.roomId);
        waitFor(() -> shown.findRoomUserById(kai.idx) != null);
        kaiSends("kickoutuser", myIdx(), 60);
        waitFor(() -> !(driver.current() instanceof RoomActivity));
        assertEquals(driver.app().getString(R.string.out_home, "Kai(idx:" + kai.idx + ")"), ShadowToast.getTextOfLatestToast());
    }

    /** A command of the room server's protocol from staff.kai's own phone (a connection of his). */
    private static void kaiSends(String command, Object... args) throws Exception {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("conn", "kai-phone");
        body.add("args", new com.google.gson.Gson().toJsonTree(args));
        HostServer.start().socket().handle(command, body);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the card of the room user with that nickname from the room's user list. */
    private void openCardOf(String nickname) throws Exception {
        RecyclerView users = (RecyclerView) driver.need("recycler_room_user");
        com.zalveren.miaolive.model.Room room = (com.zalveren.miaolive.model.Room) field(driver.current(), "room");
        List<RoomUser> list = room.getRoomUserList();
        for (int i = 0; i < list.size(); i++) {
            if (nickname.equals(list.get(i).getNickname())) {
                users.scrollToPosition(i);
                driver.clickItem("recycler_room_user", i);
                assertEquals(nickname, driver.text("UserInfoPopup_tvNickName"));
                return;
            }
        }
        throw new AssertionError(nickname + " is not in the room's user list");
    }

    private void signIn(String name) throws Exception {
        driver = Journeys.launchSignedIn(name + System.nanoTime() % 100000);
        waitFor(() -> driver.current() instanceof HomeActivity);
        waitFor(() -> ((RecyclerView) driver.need("hot_content_list")).getAdapter().getItemCount() >= 4);
    }

    /** Lets replies that come from the room server's side arrive (a few seconds at most). */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            driver.settle(100);
        }
        assertTrue(driver.describe() + "\ntoast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /** Taps the anchor's cover in the hot list. */
    private RoomActivity enterRoom(String nickname) {
        return Journeys.enterRoom(driver, nickname);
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
