package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.ShadowBaseSocket;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.UserCenterActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.fragment.TopPopupFragment;
import com.zalveren.miaolive.ui.fragment.WebFragment;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A viewer's extras in a live room: a locked room, the room's web game, the
 * game centre and the lucky wheel, sharing, the end of a live, and the room's tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomExtrasTest {

    private static final int LINA = 10000101;
    private static final int MIKA = 10000102;
    private static final int TAO = 10000103;
    private static final int YUNA = 10000104;

    private AppDriver driver;

    /** The methods share one process: each starts with a connection of its own to the server. */
    @Before
    public void freshConnection() {
        ShadowBaseSocket.reset();
    }

    @After
    public void closeScreens() {
        if (driver != null) {
            // The methods share one process: the user logs out, as the app does between users.
            if (driver.current() != null) {
                LoginManager.getInstance(driver.current()).logout(false);
            }
            driver.finishAll();
        }
    }

    // ---------------------------------------------------------------- 6. locked rooms

    @Test
    public void lockedRoomRefusesAWrongPasswordAndOpensForTheRightOne() throws Exception {
        signIn("locksmith");
        RoomActivity room = enterRoom("Yuna");

        // The lock sheet asks for the password or the coupon price; no video plays.
        assertTrue(room.roomLocked);
        assertNotNull(driver.find("Room_ivLockBg"));
        assertNull(driver.find("videoView"));
        assertTrue(driver.shownText(), driver.shownText().contains(driver.app().getString(R.string.coupon_unlock_room, "20")));

        driver.type("PasswordInput_etInput", "9999");
        assertEquals(driver.app().getString(R.string.password_error), Toasts.takeLatest());
        assertTrue(room.roomLocked);
        assertNotNull("the sheet asks again", driver.find("PasswordInput_etInput"));

        driver.type("PasswordInput_etInput", "1234");
        waitFor(() -> !room.roomLocked);
        assertNull(driver.find("Room_ivLockBg"));
        assertNotNull(driver.find("videoView"));
        assertTrue(server().roomsByAnchor.get(YUNA).paid.contains(myIdx()));
    }

    @Test
    public void couponUnlockIsRefusedWithTooFewCoinsAndPaidWithEnough() throws Exception {
        signIn("couponer");
        server().account(myIdx()).cash = 10;
        RoomActivity room = enterRoom("Yuna");

        Thread.sleep(1100);
        driver.click("LockInfoView_tvConfirm");
        driver.click("button1");
        waitFor(() -> driver.app().getString(R.string.coupon_not_enough).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(driver.app().getString(R.string.coupon_not_enough), Toasts.takeLatest());
        assertTrue(room.roomLocked);
        assertEquals(10, server().account(myIdx()).cash);
        // The top-up offer comes with it; the viewer declines, and the lock sheet asks again.
        assertTrue(driver.shownText(), driver.shownText().contains(driver.app().getString(R.string.live_no_enough_currency)));
        driver.click("button2");
        assertNotNull(driver.find("PasswordInput_etInput"));

        // With coins enough, the same coupon opens the room and costs its price.
        server().account(myIdx()).cash = 100;
        Thread.sleep(1100);
        driver.click("LockInfoView_tvConfirm");
        driver.click("button1");
        waitFor(() -> !room.roomLocked);
        assertEquals(80, server().account(myIdx()).cash);
    }

    // ---------------------------------------------------------------- 7. games, web dialogs, wheel

    @Test
    public void roomGameLoadsFromTheServerAndItsPageTalksToTheApp() throws Exception {
        signIn("gamer");
        enterRoom("Tao");
        com.tencent.smtt.sdk.WebView game = driver.current().findViewById(R.id.web_game);

        // The game's page, with who plays it in whose room.
        String url = game.getUrl();
        assertTrue(url, url.startsWith(HostServer.start().origin() + "/game/135?"));
        assertTrue(url, url.contains("gameid=135") && url.contains("anchor=" + TAO) && url.contains("idx=" + myIdx()));

        // Too early: the page has not said it loaded.
        driver.click("TopLayer_bottom_ivGame");
        assertEquals(driver.app().getString(R.string.game_is_loading), Toasts.takeLatest());
        assertTrue(game.getVisibility() != View.VISIBLE);

        // The page calls the bridge the app added, as its script would.
        TopPopupFragment.GameWebBridge page = (TopPopupFragment.GameWebBridge)
                shadowOf((android.webkit.WebView) game.getView()).getJavascriptInterface("android");
        page.loadSuccess(1.5f);
        driver.settle();
        assertEquals(View.VISIBLE, game.getVisibility());

        // A win on the server: the page asks the app to fetch the balance.
        server().account(myIdx()).cash = 345;
        page.CoinChange(345);
        waitFor(() -> UserSession.getInstance().getUser().getCash() == 345);
        assertEquals(345, UserSession.getInstance().getUser().getCash());

        // The rules open in a web dialog that closes by itself (type 3).
        String rules = HostServer.start().origin() + "/game/135/rule?value="
                + Base64.encodeToString("type=3|scale=1".getBytes(), Base64.NO_WRAP);
        page.androidRule(rules);
        driver.settle();
        com.tencent.smtt.sdk.WebView dialog = (com.tencent.smtt.sdk.WebView) driver.need("webView");
        assertEquals(rules, dialog.getUrl());
        driver.advance(5500);
        assertNull(driver.find("webView"));
    }

    @Test
    public void roomGameOpensAndShowsItsWinnersWhenItsPageSaysSo() throws Exception {
        signIn("winners");
        enterRoom("Tao");

        // The page's script says it loaded (js loadSuccess 0.75): the game opens.
        driver.js("loadSuccess", "0.75");
        assertEquals(View.VISIBLE, driver.current().findViewById(R.id.web_game).getVisibility());
        // It sends the round's winners: they go by in the room's barrage.
        driver.js("sendwinusers", "{\"array\": [{\"nickname\": \"Lina\", \"name\": \"Lucky wheel\", \"coin\": \"500\"}]}");
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.game_win_info, "Lina", "Lucky wheel", "500")));
    }

    @Test
    public void gameCentreLaunchesAGameAndTheAnchorsWheelTurnsForTheRoom() throws Exception {
        signIn("wheeler");
        enterRoom("Lina");

        driver.click("TopLayer_bottom_ivMore");
        driver.click("tv_more_game");
        assertTrue(driver.current() instanceof WebActivity);
        android.webkit.WebView centre = (android.webkit.WebView) driver.need("web");
        assertTrue(centre.getUrl(), centre.getUrl().contains("/game/135?curuseridx=" + myIdx()));

        // The centre's page picks a game: GameLauncher asks the server and opens the game signed.
        WebFragment.JsInterface js = (WebFragment.JsInterface) shadowOf(centre).getJavascriptInterface("android");
        js.showGame(135);
        driver.settle();
        String game = ((android.webkit.WebView) driver.need("web")).getUrl();
        assertTrue(game, game.startsWith(HostServer.start().origin() + "/game/135?key="));
        assertTrue(game, game.endsWith("&RedirectUrl=" + HostServer.start().origin() + "/game/135/back"));
        driver.back();
        assertTrue(driver.current() instanceof RoomActivity);

        // The anchor turns the wheel: the room sees it and where it stops.
        HostServer.start().socket().wheel(LINA, "Dice", "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", 0, 2);
        waitFor(() -> driver.find("LuckyTable_tvTitle") != null);
        assertEquals("Dice", driver.text("LuckyTable_tvTitle"));
        assertNull("only the anchor edits the wheel", driver.find("LuckyTable_ivEdit"));
        driver.advance(8000);
        View result = ShadowToast.getLatestToast().getView();
        assertEquals("3", ((TextView) result.findViewById(R.id.LuckyTableResult_tvResult)).getText().toString());
    }

    // ---------------------------------------------------------------- 8. share

    @Test
    public void shareCopiesTheLinkAndPostsToFacebookUnlessCancelled() throws Exception {
        signIn("sharer");
        enterRoom("Lina");
        openShareSheet();

        Thread.sleep(1100);
        driver.click("linearLayout_copyLink");
        assertEquals(driver.app().getString(R.string.link_copy_success), Toasts.takeLatest());
        ClipboardManager clipboard = (ClipboardManager) driver.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(HostServer.start().origin() + "/share/Share/Play?Idx=501&UserIdx=" + LINA + "&shareuseridx=" + myIdx(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Cancelled in Facebook: nothing is reported.
        ShareDialog.setCancelShare(true);
        Thread.sleep(1100);
        driver.click("linearLayout_fb");
        driver.advance(600);
        assertEquals(driver.app().getString(R.string.share_facebook_cancel), Toasts.takeLatest());
        assertNull(shareReport());

        ShareDialog.setCancelShare(false);
        Thread.sleep(1100);
        openShareSheet();
        Thread.sleep(1100);
        driver.click("linearLayout_fb");
        assertEquals(driver.app().getString(R.string.share_facebook_success), Toasts.takeLatest());
        assertTrue(driver.current() instanceof RoomActivity);
        JsonObject report = shareReport();
        assertNotNull(report);
        assertEquals(501, report.get("roomid").getAsInt());
        assertEquals(myIdx(), report.get("fuseridx").getAsInt());
    }

    // ---------------------------------------------------------------- 9. end of a live

    @Test
    public void endedLiveOffersFollowAndTheAnchorsPage() throws Exception {
        signIn("stayer");
        enterRoom("Mika");
        try {
            HostServer.start().socket().live(MIKA, false);
            waitFor(() -> driver.find("tv_name") != null);
            assertEquals("Mika", driver.text("tv_name"));

            assertEquals(driver.app().getString(R.string.follow), driver.text("tv_follow"));
            Thread.sleep(1100);
            driver.click("tv_follow");
            assertEquals(driver.app().getString(R.string.followed), driver.text("tv_follow"));
            assertFalse(driver.need("tv_follow").isEnabled());
            assertTrue(server().followSet(myIdx()).contains(MIKA));

            Thread.sleep(1100);
            driver.click("tv_home");
            assertTrue(driver.current() instanceof UserCenterActivity);
            driver.back();
            assertTrue(driver.current() instanceof HomeActivity);
        } finally {
            HostServer.start().socket().live(MIKA, true);
        }
    }

    @Test
    public void roomOfALiveThatEndedMeanwhileShowsTheEndAndGoesBack() throws Exception {
        signIn("latecomer");
        try {
            // The hot list still shows the anchor whose live has just ended.
            HostServer.start().socket().live(MIKA, false);
            enterRoom("Mika");
            assertTrue(driver.shownText(), driver.shownText().contains(driver.app().getString(R.string.lb_end_live_title)));
            assertNull(driver.find("videoView"));

            Thread.sleep(1100);
            driver.click("btn_back");
            assertTrue(driver.current() instanceof HomeActivity);
        } finally {
            HostServer.start().socket().live(MIKA, true);
        }
    }

    // ---------------------------------------------------------------- 10. tasks

    @Test
    public void watchCountdownCompletesItsTaskAndTheRewardIsClaimedInTheRoom() throws Exception {
        driver = Journeys.launch();
        // The watch task runs for two seconds here instead of a minute.
        server().task(104).addProperty("watchSeconds", 2);
        // The watch countdown is for Facebook accounts.
        driver.click("Login_ivFacebook");
        waitFor(() -> driver.current() instanceof HomeActivity);
        enterRoom("Lina");
        waitFor(() -> server().tasksOf(server().account(myIdx())).get(104)[1] == 1);
        long cash = server().account(myIdx()).cash;

        driver.click("TopLayer_bottom_rlTask");
        // An unfinished task offers no reward to claim: its sheet sends the viewer to do it.
        driver.clickItem("recycleView", 1);
        assertEquals("Say hello", driver.text("tv_title"));
        assertEquals(driver.app().getString(R.string.live_go_charge), driver.text("tv_state"));
        driver.back();

        Thread.sleep(1100);
        driver.clickItem("recycleView", 3);
        assertEquals("Stay a minute", driver.text("tv_title"));
        assertEquals(driver.app().getString(R.string.get_reward), driver.text("tv_state"));
        driver.click("tv_state");
        waitFor(() -> driver.app().getString(R.string.already_get).equals(driver.text("tv_state")));
        assertEquals(driver.app().getString(R.string.add_coin_tip, "5"), driver.text("tv_coin_tip"));
        assertEquals(cash + 5, server().account(myIdx()).cash);
        assertEquals(cash + 5, UserSession.getInstance().getUser().getCash());
    }

    // ---------------------------------------------------------------- helpers

    private void signIn(String name) throws Exception {
        driver = Journeys.launchSignedIn(name + System.nanoTime() % 100000);
        waitFor(() -> driver.current() instanceof HomeActivity);
    }

    /** Taps the anchor's cover in the hot list. */
    private RoomActivity enterRoom(String nickname) throws InterruptedException {
        waitFor(() -> {
            RecyclerView shown = (RecyclerView) driver.find("hot_content_list");
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0;
        });
        return Journeys.enterRoom(driver, nickname);
    }

    private void openShareSheet() {
        driver.click("TopLayer_bottom_ivMore");
        driver.click("tv_more_share");
        assertNotNull(driver.find("linearLayout_copyLink"));
    }

    private JsonObject shareReport() {
        synchronized (server()) {
            for (JsonObject r : server().reports) {
                if ("shareLive".equals(r.get("kind").getAsString())) {
                    return r.getAsJsonObject("params");
                }
            }
        }
        return null;
    }

    /** Lets replies and real-time timers come in, for at most 20 s of real time. */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out on " + driver.describe(), System.currentTimeMillis() < end);
            Thread.sleep(200);
            driver.advance(300);
        }
    }

    private static ServerState server() {
        try {
            return HostServer.start().state();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int myIdx() {
        return UserSession.getInstance().getUser().getIdx();
    }
}
