/*
 * Exercises hosting a live from Home's live button under Robolectric, against HostServer's room
 * state and the push address RTMPDeliver records. Tests go live through the setup panel, either by
 * hand or through goLive. They then check the server's Room (live flag, stream key, notice, the
 * host's place) and, through reflection, the live fragment's camera pusher fields that show what
 * reached the stream. Choices made in the setup and tools panels are checked in SharedPrefs. The
 * end-of-live screen is checked against gifts sent over the socket and a start time moved back on
 * the server.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.deliver.RTMPDeliver;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.live.LiveFragment;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.SharedPrefs;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Hosting a live from Home's live button: going live, beauty, the host's controls and
 * tip stickers, ending the live.
 */
@RunWith(RobolectricTestRunner.class)
public class HostLiveTest {

    /**
     * Set by each test; null if launching failed, which closeScreens allows for.
     */
    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    @Test
    public void goLivePushesToTheSocketsLineWithTheStreamKeyAndTheRoomShowsTheHost() throws Exception {
        driver = Journeys.launchSignedIn("hostgo");
        // A last-known GPS fix is set through Robolectric's shadow before going live, so the app
        // has a place to report; the test later finds its latitude on the server account.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.03);
        here.setLongitude(121.56);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        driver.click("Home_tab_live");
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof RoomActivity);
        // The camera preview runs under the setup panel; nothing is pushed yet.
        assertEquals(true, pusher("previewing"));
        assertNull(pusher("pushingUrl"));
        driver.click("LiveDialog_tvFacebook");
        driver.click("LiveDialog_tvStart");
        // Five seconds of app time let the start sequence run before the test waits on the server.
        driver.advance(5000);

        int me = UserSession.getInstance().getUser().getIdx();
        ServerState.Room room = HostServer.start().state().roomOf(me);
        assertTrue(driver.settleUntil(() -> room.live, 20000));
        // The line the socket gave at login (rtmp://host/live/%s) with the stream key the room runs on.
        String line = "rtmp://127.0.0.1:" + HostServer.start().port() + "/live/" + room.streamKey;
        assertEquals(line, RTMPDeliver.pushUrl);
        assertTrue(String.valueOf(pusher("pushingUrl")),
                String.valueOf(pusher("pushingUrl")).startsWith(line + "?useridx=" + me + "&token="));
        assertEquals("hostgo", driver.text("Anchor_tv_nickname"));
        assertEquals(driver.app().getString(R.string.cat_idx, String.valueOf(me)), driver.text("tv_userIdx"));
        // The host's place went to the room server.
        assertEquals(25.03, HostServer.start().state().account(me).lat, 0.001);

        // Closing by mistake: the app asks first, and Cancel keeps the live on.
        driver.click("iv_close");
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.live_end_live)));
        // button2 is the dialog's negative button.
        driver.click("button2");
        assertTrue(room.live);
        assertTrue(driver.current() instanceof RoomActivity);
        assertNotNull(pusher("pushingUrl"));
    }

    @Test
    public void backWhileHostingAsksAsTheCloseButtonDoes() throws Exception {
        driver = Journeys.launchSignedIn("hostback");
        goLive();
        ServerState.Room room = HostServer.start().state().roomOf(UserSession.getInstance().getUser().getIdx());

        // Back during a live raises the same confirmation as the close button instead of leaving
        // the room.
        driver.back();
        assertTrue(driver.current() instanceof RoomActivity);
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.live_end_live)));
        driver.click("button2");
        assertTrue(room.live);
    }

    @Test
    public void beautyFiltersAndSlidersReachThePusherAndAreKeptForTheNextLive() throws Exception {
        driver = Journeys.launchSignedIn("hostbeauty");
        driver.click("Home_tab_live");
        driver.click("LiveDialog_ivBeauty");

        // Item 1 is a preset filter; item 5 is the manual mode whose sliders are set below.
        driver.clickItem("effect_recycle_view", 1);
        assertEquals("electric", pusher("style"));
        // A preset filter hides the manual sliders.
        assertNull(driver.find("seek_bar_white"));
        driver.clickItem("effect_recycle_view", 5);
        // Taps at 40% and 50% of each bar's width; the smoothing tap comes out as a buffing value
        // of 3.
        driver.tap("seek_bar_white", 0.4f, 0.5f);
        driver.tap("seek_bar_smooth", 0.5f, 0.5f);
        assertEquals(0.4f, (Float) pusher("whitening"), 0.01f);
        assertEquals(3f, (Float) pusher("buffing"), 0.01f);
        // Back closes only the beauty panel, leaving the setup panel open.
        driver.back();
        assertNotNull(driver.find("LiveDialog_tvStart"));
        // The beauty choice is saved as one comma-separated string that starts with the style
        // name.
        assertEquals("customize,50,40,0,0,50,0,0,0",
                SharedPrefs.getString(driver.app(), "buny_beauty_params", ""));

        // Next time: leave the setup panel, go live again, and the camera starts with them.
        driver.click("LiveDialog_ivClose");
        assertTrue(driver.current() instanceof HomeActivity);
        driver.click("Home_tab_live");
        assertEquals("customize", pusher("style"));
        assertEquals(0.4f, (Float) pusher("whitening"), 0.01f);
        assertEquals(3f, (Float) pusher("buffing"), 0.01f);
    }

    @Test
    public void hostControlsActOnTheStreamTheRoomAndTheNextLive() throws Exception {
        driver = Journeys.launchSignedIn("hostctl");
        goLive();

        driver.click("TopLayer_bottom_ivTools");
        driver.click("ll_mute");
        // Mute pauses the pusher and the camera item resumes it.
        assertEquals(true, pusher("paused"));
        driver.click("ll_camera");
        assertEquals(false, pusher("paused"));
        driver.click("ll_public_message_filter");
        assertEquals(driver.app().getString(R.string.show_all_message), Toasts.takeLatest());
        // Both defaults are true, so a false reading proves the app stored the change.
        assertFalse(SharedPrefs.getBoolean(driver.app(), "message_filter_live", true));
        driver.click("ll_special_effects");
        assertEquals(driver.app().getString(R.string.close_special_effects), Toasts.takeLatest());
        assertFalse(SharedPrefs.getBoolean(driver.app(), "isOpenSpecialEffects", true));

        driver.click("ll_setDpi");
        driver.click("SelectDPI_tvDpi540");
        assertEquals(driver.app().getString(R.string.save_dpi_success), Toasts.takeLatest());
        // Choosing 540 stores a 540 by 960 resolution for later lives.
        assertEquals(540, SharedPrefs.getInt(driver.app(), "liveDpiWidth", 0));
        assertEquals(960, SharedPrefs.getInt(driver.app(), "liveDpiHeight", 0));

        driver.click("TopLayer_bottom_ivTools");
        driver.click("ll_font_adjust");
        driver.tap("font_adjust", 0.6f, 0.6f);
        driver.advance(500);
        // The -1 default makes any positive value proof that a size was saved after the
        // half-second settle.
        assertTrue(SharedPrefs.getInt(driver.app(), "font_size", -1) > 0);
        driver.back();

        driver.click("TopLayer_bottom_ivTools");
        driver.click("ll_luckyTable");
        driver.clickInItem("SelectLuckyTable_rlTableList", 0, "ItemLuckyTable_table");
        // The first lucky table in the list is Dice.
        assertEquals("Dice", driver.text("LuckyTable_tvTitle"));
    }

    @Test
    public void tipStickerWantsTextAndThenStandsInTheRoom() throws Exception {
        driver = Journeys.launchSignedIn("hosttip");
        goLive();
        int me = UserSession.getInstance().getUser().getIdx();

        driver.click("TopLayer_bottom_ivTools");
        driver.click("ll_sticker");
        driver.clickItem("SelectTip_rlLayout", 0);
        driver.click("SelectTip_tvDone");
        // Done with no text is refused with a toast; with text it closes the picker.
        assertEquals(driver.app().getString(R.string.stick_input_empty), Toasts.takeLatest());
        driver.type("SelectTip_etEdit", "Hello");
        driver.click("SelectTip_tvDone");
        assertNull(driver.find("SelectTip_tvDone"));
        // Placing the sticker (a touch beside it, once it is laid out) puts it up in the room; a
        // live host's stickers stand in the anchor's layer.
        driver.advance(500);
        // The tap near the layer's corner lands beside the sticker, placing it.
        driver.tap("topLayer_rlStickerAnchor", 0.95f, 0.95f);
        // The room's notice on the server now carries the sticker's text.
        assertEquals("1:Hello", HostServer.start().state().roomOf(me).notice);
    }

    @Test
    public void endLiveShowsTheFiguresOfTheLive() throws Exception {
        driver = Journeys.launchSignedIn("hostend");
        goLive();
        int me = UserSession.getInstance().getUser().getIdx();
        ServerState.Room room = HostServer.start().state().roomOf(me);
        // The regular viewer who came in sends two cakes; the live started 135 minutes ago.
        HostServer.start().socket().gift(10000201, me, 3, 2);
        // Moving the start 135 minutes earlier makes the end screen show 2 hours 15 minutes.
        room.liveStart -= 135 * 60_000L;

        driver.click("iv_close");
        // "Later": the room counts down ten minutes instead.
        driver.click("button3");
        // The countdown ticks on real time: its first figure is ten minutes, or a second less.
        assertTrue(driver.settleUntil(() -> driver.shownText().contains(driver.app().getString(R.string.remaining_time, "10:00"))
                || driver.shownText().contains(driver.app().getString(R.string.remaining_time, "09:59")), 20000));
        driver.pauseBetweenTaps();
        driver.click("iv_close");
        // button1 is the positive button, which ends the live.
        driver.click("button1");

        assertTrue(driver.settleUntil(() -> driver.find("tv_viewer") != null, 20000));
        assertFalse(room.live);
        assertEquals("1", driver.text("tv_viewer"));
        // live_total_time takes hours and minutes: 135 minutes gives 2 and 15.
        assertEquals(driver.app().getString(R.string.live_total_time, 2, 15), driver.text("tv_live_time"));
        assertEquals("40", driver.text("endroom_cash"));
        // The gift figure matches the two gifts sent above.
        assertEquals("2", driver.text("endroom_gift"));
        // The host's own end screen offers no follow and no stay.
        assertNull(driver.find("bt_follow"));
        assertNull(driver.find("bt_stay_room"));
        driver.click("bt_end_room");
        assertTrue(driver.current() instanceof HomeActivity);
    }

    @Test
    public void whenTheWatchedAnchorEndsTheViewerStaysWithTheCoHostStillLive() throws Exception {
        driver = Journeys.launchSignedIn("staying");
        int me = UserSession.getInstance().getUser().getIdx();
        // Waits for the hot list to load; its first row is Lina's room.
        assertTrue(driver.settleUntil(() -> ((RecyclerView) driver.need("hot_content_list")).getAdapter().getItemCount() > 0, 20000));
        driver.clickInItem("hot_content_list", 0, "sd_anchor_cover");
        driver.advance(2000);
        ServerState.Room lina = HostServer.start().state().roomOf(10000101);
        assertTrue(driver.settleUntil(() -> lina.viewers.contains(me), 20000));
        // Lina has Nia on her mic, then ends her own live.
        assertEquals("on the mic", HostServer.start().socket().invite(10000101, 10000201, 1));
        // The room's entry to its mics shows once it has two.
        assertTrue(driver.settleUntil(() -> driver.find("rl_private_mic") != null, 20000));
        HostServer.start().socket().live(10000101, false);

        // The end screen counts five seconds down, then stays in the room with Nia.
        for (int i = 0; i < 40 && !(driver.find("Anchor_tv_nickname") != null && "Nia".equals(driver.text("Anchor_tv_nickname"))); i++) {
            driver.advance(500);
        }
        assertNull(driver.find("tv_follow_tip"));
        assertTrue(driver.current() instanceof RoomActivity);
        assertEquals("Nia", driver.text("Anchor_tv_nickname"));
    }

    /**
     * Needs a signed-in driver with Home on top; it returns once the server room is live and the
     * pusher has a push address.
     */
    private void goLive() throws Exception {
        driver.click("Home_tab_live");
        driver.click("LiveDialog_tvStart");
        driver.advance(5000);
        ServerState.Room room = HostServer.start().state().roomOf(UserSession.getInstance().getUser().getIdx());
        assertTrue(driver.settleUntil(() -> room.live, 20000));
        assertNotNull(pusher("pushingUrl"));
    }

    /** A field of the camera pusher behind the live fragment. */
    private Object pusher(String name) {
        try {
            Fragment live = ((RoomActivity) driver.current()).getSupportFragmentManager()
                    .findFragmentByTag(LiveFragment.class.getSimpleName());
            Field player = LiveFragment.class.getDeclaredField("player");
            player.setAccessible(true);
            Object pusher = player.get(live);
            Field field = pusher.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(pusher);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
