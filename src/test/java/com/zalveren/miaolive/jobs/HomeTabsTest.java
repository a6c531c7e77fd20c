/*
 * Drives the signed-in app's home screen under Robolectric against HostServer and checks each tab
 * end to end. It covers the hot list's paging, room entry, category and web tabs and layout mode;
 * the banner that replaces the recommended previews; the follow tab's empty state and refresh;
 * discovery's pages and ranks; the me tab's rows; and system messages pushed over the socket.
 * Tests seed or change the server's shared state, such as accounts, follows and live flags, before
 * or while the app runs. Helpers read the current activity's intent extras to tell which room or
 * web page opened.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.model.event.RedDot;
import com.zalveren.miaolive.ui.activity.EditProfileActivity;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.LiveRoomManagerActivity;
import com.zalveren.miaolive.ui.activity.MeFansActivity;
import com.zalveren.miaolive.ui.activity.MeFollowActivity;
import com.zalveren.miaolive.ui.activity.MessageActivity;
import com.zalveren.miaolive.ui.activity.MyContactActivity;
import com.zalveren.miaolive.ui.activity.MyTaskActivity;
import com.zalveren.miaolive.ui.activity.OpinionActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SameListActivity;
import com.zalveren.miaolive.ui.activity.SettingActivity;
import com.zalveren.miaolive.ui.activity.TopUpActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.util.SharedPrefs;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The home tabs: hot list, follow, discovery, me, system messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * User idx values of seeded anchors, compared with the anchor carried into a room and used to
     * drive their live flags on the server.
     */
    private static final int LINA = 10000101;
    private static final int MIKA = 10000102;
    private static final int TAO = 10000103;
    private static final int KEN = 10000105;

    /**
     * Set by each test once it launches the app; it stays null if a test fails before that, which
     * closeScreens allows for.
     */
    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    @Test
    public void hotListPagesOpensAnchorsAndTabsAndSwitchesMode() throws Exception {
        // Every HostServer.start() call in these tests is used as the same running server, so
        // accounts added to this state are what the app later lists.
        ServerState state = HostServer.start().state();
        // Eight more live anchors: twelve in all, two pages of ten.
        for (int i = 0; i < 8; i++) {
            // Each extra account has its own room through roomOf(idx); marking it an anchor and
            // starting that room's live puts it on the hot list.
            ServerState.Account a = state.newAccount("hot.extra" + i, 10, "Extra" + i);
            a.anchor = true;
            state.startLive(state.roomOf(a.idx), "extra" + i);
        }
        driver = Journeys.launchSignedIn("hotviewer");
        RecyclerView hot = (RecyclerView) driver.need("hot_content_list");
        // Page one: ten anchors and the list's ad at its place.
        assertEquals(11, hot.getAdapter().getItemCount());
        // The recommended anchors' preview strip shows because Lina and Mika are live; the banner
        // test turns them off to hide it.
        assertTrue(driver.find("ll_video_content").isShown());

        // Scrolling to the end makes the list request its next page.
        driver.scrollToEnd("hot_content_list");
        assertEquals(13, hot.getAdapter().getItemCount());
        // Past the last page the app says so.
        assertEquals(driver.app().getString(R.string.already_bottom), Toasts.takeLatest());

        // Scroll back first so the first row has a laid-out view for clickInItem to reach.
        hot.scrollToPosition(0);
        driver.clickInItem("hot_content_list", 0, "sd_anchor_cover");
        assertEquals(LINA, roomAnchor().getUserIdx());
        // The room may put up a follow prompt, so leaveRoom backs out up to twice and checks Home
        // is on top.
        leaveRoom();

        // The recommended anchors' previews open their rooms too.
        driver.click("ll_video2");
        assertEquals(MIKA, roomAnchor().getUserIdx());
        leaveRoom();

        // The category tabs row: item 0 opens a category list, while item 3 is a web tab.
        driver.clickItem("HomeFragment_hotTabRecycleView", 0);
        assertTrue(driver.current() instanceof SameListActivity);
        // The chosen tab travels to SameListActivity as a parcelable under "data".
        HomeTab tab = (HomeTab) driver.current().getIntent().getParcelableExtra("data");
        assertEquals("Singers", tab.getTabName());
        driver.back();
        // A web tab opens its page.
        driver.clickItem("HomeFragment_hotTabRecycleView", 3);
        assertTrue(driver.current() instanceof WebActivity);
        assertTrue(webUrl().endsWith("/active/page/1"));
        driver.back();

        driver.click("bigAndSmallModeIv");
        // The list is fetched again after the mode switch, because the switch may rebuild the
        // view.
        hot = (RecyclerView) driver.need("hot_content_list");
        assertEquals(2, ((GridLayoutManager) hot.getLayoutManager()).getSpanCount());
        // The default passed is true, so reading false proves the app stored the new mode.
        assertFalse(SharedPrefs.getBoolean(driver.app(), "large_mode", true));
    }

    @Test
    public void bannerAdsShowWhenNoRecommendedAnchorIsLive() throws Exception {
        // Both recommended anchors are taken offline; the finally block puts them back so later
        // tests on the shared server find them live.
        HostServer.start().socket().live(LINA, false);
        HostServer.start().socket().live(MIKA, false);
        try {
            driver = Journeys.launchSignedIn("bannerviewer");
            // With no recommended anchor live, the preview strip is absent.
            assertFalse(driver.find("ll_video_content") != null);
            View banner = driver.need("HomeFragment_adBanner");
            // Lina's banner is left out while she is offline: the events banner opens its page.
            tap(banner);
            assertTrue(webUrl(), webUrl().contains("/active/page/1"));
        } finally {
            HostServer.start().socket().live(LINA, true);
            HostServer.start().socket().live(MIKA, true);
        }
    }

    @Test
    public void followTabListsTheFollowedAnchorsWhoAreLive() throws Exception {
        driver = Journeys.launchSignedIn("follower");
        driver.click("HomeTab_tvFollow");
        // Nobody followed yet: the app says so and offers the hot list.
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.lb_follow_empty)));
        // The empty state's button leads back to the hot list.
        driver.click("toHot");
        assertNotNull(driver.find("hot_content_list"));

        ServerState state = HostServer.start().state();
        int me = UserSession.getInstance().getUser().getIdx();
        // Follows are added only on the server, so the app sees them only after the restart below
        // reloads it.
        state.followSet(me).add(TAO);
        state.followSet(me).add(KEN);
        Journeys.restart(driver);
        // Restarting passes through other screens, so the test waits up to twenty seconds for Home
        // to be on top.
        driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000);
        driver.click("HomeTab_tvFollow");

        RecyclerView list = (RecyclerView) driver.need("follow_content_list");
        // Ken is offline.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(driver.shownText().contains("Tao"));
        driver.clickInItem("follow_content_list", 0, "sd_anchor_cover");
        assertEquals(TAO, roomAnchor().getUserIdx());
    }

    @Test
    public void followTabPulledDownShowsAnAnchorFollowedMeanwhile() throws Exception {
        driver = Journeys.launchSignedIn("puller");
        driver.click("HomeTab_tvFollow");
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.lb_follow_empty)));

        // A follow is added on the server while the empty state is showing; only the
        // pull-to-refresh makes the app fetch again.
        HostServer.start().state().followSet(UserSession.getInstance().getUser().getIdx()).add(TAO);
        driver.swipe("swipeRefreshLayout", "down");
        // The list view replaces the empty state only after the refreshed result arrives, so the
        // test waits for it.
        assertTrue(driver.settleUntil(() -> driver.find("follow_content_list") != null, 20000));
        assertEquals(1, ((RecyclerView) driver.need("follow_content_list")).getAdapter().getItemCount());
        assertTrue(driver.shownText().contains("Tao"));
    }

    @Test
    public void discoveryOpensActivitiesAndRanksInWebPages() throws Exception {
        driver = Journeys.launchSignedIn("discoverer");
        driver.click("HomeTab_tvFind");
        RecyclerView list = (RecyclerView) driver.need("content_list");
        // Discovery lists three activity entries.
        assertEquals(3, list.getAdapter().getItemCount());

        driver.clickItem("content_list", 0);
        assertTrue(driver.current() instanceof WebActivity);
        assertTrue(webUrl(), webUrl().contains("/active/page/1"));
        driver.back();

        int me = UserSession.getInstance().getUser().getIdx();
        driver.click("find_star_layout");
        // The star rank URL carries the signed-in user's idx.
        assertTrue(webUrl(), webUrl().contains("/Rank/giftStarRank?useridx=" + me));
        driver.back();
        driver.click("find_consumption_layout");
        // Consumption and family ranks share one page and differ by ranktype, 1 and 3.
        assertTrue(webUrl(), webUrl().contains("/Rank/totalRank?") && webUrl().contains("ranktype=1"));
        driver.back();
        driver.click("find_family_layout");
        assertTrue(webUrl(), webUrl().contains("ranktype=3"));
        driver.back();

        // Discovery pages like the hot list: past its last page the same bottom toast appears.
        driver.scrollToEnd("content_list");
        assertEquals(driver.app().getString(R.string.already_bottom), Toasts.takeLatest());
    }

    @Test
    public void meTabShowsTheProfileAndEachRowOpensItsScreen() throws Exception {
        driver = Journeys.launchSignedIn("mepage");
        driver.click("HomeTab_tvMe");
        int me = UserSession.getInstance().getUser().getIdx();
        assertEquals("mepage", driver.text("MeFragment_tvUserName"));
        assertEquals(String.valueOf(me), driver.text("MeFragment_tvIdxValue"));
        assertEquals("100", driver.text("MeFragment_tvCouponsValue"));
        assertEquals("0", driver.text("MeFragment_tvFansNum"));

        // opens() backs out of each plain screen and checks Home is on top again; web screens are
        // left open so their web_type can be read.
        opens("MeFragment_ivMessage", MessageActivity.class);
        opens("MeFragment_tvFollowNum", MeFollowActivity.class);
        opens("MeFragment_tvFansTip", MeFansActivity.class);
        opens("MeFragment_tvEditData", EditProfileActivity.class);
        opens("MeFragment_rlCoupons", TopUpActivity.class);
        opens("MeFragment_rlTask", MyTaskActivity.class);
        opens("MeFragment_rlAnchorsManage", LiveRoomManagerActivity.class);
        opens("MeFragment_rlContact", MyContactActivity.class);
        opens("MeFragment_rlContactUs", OpinionActivity.class);
        opens("MeFragment_rlSetting", SettingActivity.class);
        opens("MeFragment_rlTitle", WebActivity.class);
        assertEquals("web_level", webType());
        driver.back();
        opens("MeFragment_rlGrade", WebActivity.class);
        assertEquals("web_grade", webType());
        driver.back();
        // The earnings row is found by its label text rather than by id.
        driver.clickText("Earnings");
        assertEquals("web_earn", webType());
        driver.back();

        // Tapping the idx row copies it and confirms with a toast.
        driver.click("MeFragment_rlIdx");
        assertEquals(driver.app().getString(R.string.copy_idx_success), Toasts.takeLatest());
    }

    @Test
    public void systemMessagesFromTheSocketAreListedAndOpenTheirTarget() throws Exception {
        driver = Journeys.launchSignedIn("reader");
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_ivMessage");
        // None yet: the app says so.
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.lb_no_system_message)));
        driver.back();

        // The app stores each message on the socket's thread, then posts its red dot; the list is
        // read once both dots are posted, so no read meets a write.
        int me = UserSession.getInstance().getUser().getIdx();
        // The counter is registered before any message is sent, so no red dot posted for the first
        // one is missed.
        SystemDots dots = new SystemDots();
        EventBus.getDefault().register(dots);
        // The first message carries a web path and no anchor; the second has no path and names
        // Lina, so each opens a different kind of target.
        HostServer.start().socket().sysmsg(me, 1, "Summer contest", "/active/page/1", 0);
        // Each send waits for its own dot before the next one goes out, so the count moves from 0
        // to 1 to 2 in order.
        waitFor(() -> dots.posted.get() == 1);
        HostServer.start().socket().sysmsg(me, 2, "Lina is live", "", LINA);
        waitFor(() -> dots.posted.get() == 2);
        assertEquals(2, AppDatabase.getInstance(driver.app()).getSystemMessages().size());
        // The message icon blinks.
        assertTrue(((ImageView) driver.need("MeFragment_ivMessage")).getDrawable() instanceof AnimationDrawable);

        driver.click("MeFragment_ivMessage");
        RecyclerView list = (RecyclerView) driver.need("recyclerView");
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(driver.shownText().contains("Summer contest"));
        // Staying on the list for 2.5 seconds lets the app clear its stored red-dot flag; the
        // default of true makes a false reading prove that write.
        driver.advance(2500);
        assertFalse(SharedPrefs.getBoolean(driver.app(), "system_reddot", true));

        // The list order isn't assumed: whichever title shows first is row 0. If "Summer contest"
        // comes before "Lina is live", web is 0 and the room message is row 1.
        int web = driver.shownText().indexOf("Summer contest") < driver.shownText().indexOf("Lina is live") ? 0 : 1;
        driver.clickItem("recyclerView", web);
        assertTrue(driver.current() instanceof WebActivity);
        assertTrue(webUrl(), webUrl().contains("/active/page/1"));
        driver.back();
        driver.clickItem("recyclerView", 1 - web);
        assertEquals(LINA, roomAnchor().getUserIdx());
    }

    // ------------------------------------------------------------------ helpers

    private Anchor roomAnchor() {
        // Fails with the current activity's description if no room is open, then returns the
        // anchor passed in under "enter_room".
        Activity room = driver.current();
        assertTrue(String.valueOf(room), room instanceof RoomActivity);
        return room.getIntent().getParcelableExtra("enter_room");
    }

    /** Back out of the room; a first back may only close the room's follow prompt. */
    private void leaveRoom() {
        // The loop stops as soon as the room is gone, so it backs out at most twice and never past
        // Home.
        for (int i = 0; i < 2 && driver.current() instanceof RoomActivity; i++) {
            driver.back();
        }
        assertEquals(HomeActivity.class, driver.current().getClass());
    }

    /**
     * Asserts a web page is on top, naming the actual activity if not, and returns the URL it was
     * opened with.
     */
    private String webUrl() {
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof WebActivity);
        return driver.current().getIntent().getStringExtra("web_url");
    }

    private String webType() {
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof WebActivity);
        return driver.current().getIntent().getStringExtra("web_type");
    }

    /**
     * Clicks a view by id and asserts the exact activity class that opens.
     */
    private void opens(String id, Class<? extends Activity> screen) {
        driver.click(id);
        assertEquals(screen, driver.current().getClass());
        if (screen != WebActivity.class) {
            driver.back();
            assertEquals(HomeActivity.class, driver.current().getClass());
        }
    }

    /** A finger down and up in the middle of the view. */
    private void tap(View view) {
        // Both events share one down time, with the up 50 ms after the down, at the view's centre
        // in its own coordinates; settle then lets the resulting click run.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        driver.settle();
    }

    /** Counts the red dots the app posts for stored system messages. */
    public static class SystemDots {
        /**
         * Atomic because EventBus delivers on the posting thread by default, here the socket's,
         * while the test thread polls the count.
         */
        final AtomicInteger posted = new AtomicInteger();

        @Subscribe
        public void onEvent(RedDot dot) {
            // Only red dots of type 0 are counted; others are ignored.
            if (dot.getType() == 0) {
                posted.incrementAndGet();
            }
        }
    }

    private void waitFor(BooleanSupplier done) {
        // The deadline is fifteen seconds of wall-clock time, with the app settled half a second
        // per turn; the final check evaluates the condition again, so a success that lands just at
        // the deadline still passes.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            driver.settle(500);
        }
        assertTrue(done.getAsBoolean());
    }
}
