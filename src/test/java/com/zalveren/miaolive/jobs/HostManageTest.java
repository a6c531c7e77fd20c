package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.deliver.RTMPDeliver;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Running a live room: locking it, co-hosts on the mic, and the super admins' stream
 * diagnostics. Seeded accounts: anchor.sora (a star anchor), staff.kai (a super admin and top
 * manager) and viewer.nia, whom the server plays.
 */
@RunWith(RobolectricTestRunner.class)
public class HostManageTest {

    private static final int LINA = 10000101;
    private static final int SORA = 10000106;
    private static final int NIA = 10000201;

    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    @Test
    public void starAnchorLocksTheRoomAndChangesItsPasswordWithinTheConfigsLimits() throws Exception {
        logIn("anchor.sora");
        driver.click("Home_tab_live");
        driver.click("LiveDialog_tvLock");
        driver.click("SelectLockWay_ivCoupon");
        driver.type("LockInfoView_etInputCoin", "50");
        driver.type("PasswordInput_etInput", "123");
        driver.click("LockInfoView_tvConfirm");
        assertEquals(string(R.string.must_input_pass), Toasts.takeLatest());
        driver.type("PasswordInput_etInput", "1234");
        driver.click("LockInfoView_tvConfirm");
        driver.click("LiveDialog_tvStart");
        driver.advance(5000);

        ServerState.Room room = HostServer.start().state().roomOf(SORA);
        assertTrue(driver.settleUntil(() -> room.live, 20000));
        assertEquals(0, room.lockType);
        assertEquals("1234", room.lockPwd);
        assertEquals(50, room.lockGiftId);
        String firstKey = room.streamKey;

        // A new lock: a gift and a new password. The gift count must be within the config's limits.
        driver.click("TopLayer_bottom_ivTools");
        driver.click("ll_lock_room");
        driver.click("SelectLockWay_ivGiftCoupon");
        driver.click("LockInfoView_tvChoose");
        driver.clickItem("SelectGiftWindow_rlGiftList", 1);
        driver.type("SelectGiftWindow_etInputCount", "100");
        driver.click("SelectGiftWindow_tvConfirm");
        assertEquals(driver.app().getString(R.string.select_gift_max, 99), Toasts.takeLatest());
        driver.type("SelectGiftWindow_etInputCount", "5");
        driver.click("SelectGiftWindow_tvConfirm");
        driver.type("PasswordInput_etInput", "5678");
        driver.click("LockInfoView_tvConfirm");
        assertTrue(driver.shownText().contains(string(R.string.charge_again)));
        driver.click("button1");
        driver.advance(3000);

        assertEquals(1, room.lockType);
        assertEquals("5678", room.lockPwd);
        assertEquals(3, room.lockGiftId);
        assertEquals(5, room.lockAmount);
        // The changed lock renews the stream under a new key.
        assertTrue(driver.settleUntil(() -> !firstKey.equals(room.streamKey) && RTMPDeliver.pushUrl.endsWith(room.streamKey), 20000));
        assertEquals("rtmp://127.0.0.1:" + HostServer.start().port() + "/live/" + room.streamKey, RTMPDeliver.pushUrl);
    }

    @Test
    public void hostInvitesAViewerWhoAnswersAndBecomesACoHost() throws Exception {
        logIn("staff.kai");
        // A manager is asked once whether to enter rooms unseen: no.
        driver.click("button2");
        driver.click("Home_tab_live");
        driver.click("LiveDialog_tvStart");
        driver.advance(5000);
        int me = UserSession.getInstance().getUser().getIdx();
        ServerState.Room mine = HostServer.start().state().roomOf(me);
        assertTrue(driver.settleUntil(() -> mine.live, 20000));

        // Nia came in to watch; her card's menu invites her to the mic, and she accepts.
        driver.clickItem("recycler_room_user", 1);
        assertEquals("Nia", driver.text("UserInfoPopup_tvNickName"));
        driver.click("UserInfoPopup_ivMore");
        driver.click("ViewUserInfoMore_tvInvite");
        String[] toast = {null};
        driver.settleUntil(() -> (toast[0] = Toasts.takeLatest()) != null, 20000);
        assertEquals(string(R.string.live_invite_suceess), toast[0]);
        assertTrue(HostServer.start().state().roomOf(me).mic.contains(NIA));

        // She is on the room's mic list; a live host can't go over to watch her.
        driver.click("rl_private_mic");
        // The drawer of mics slides open as the screen draws.
        driver.advance(500);
        driver.drawFrame();
        driver.clickInItem("recycler_privatePlayer", 1, "iv_player_head");
        assertEquals(string(R.string.live_no_skip), Toasts.takeLatest());
        assertTrue(driver.current() instanceof RoomActivity);

        // The drawer shut (as a swipe across it would), she is kicked out from her card: she leaves
        // the room's users and its mic.
        ((androidx.drawerlayout.widget.DrawerLayout) driver.need("root_view")).closeDrawers();
        driver.advance(500);
        driver.drawFrame();
        driver.clickItem("recycler_room_user", 1);
        assertEquals("Nia", driver.text("UserInfoPopup_tvNickName"));
        driver.click("UserInfoPopup_ivMore");
        driver.click("ViewUserInfoMore_tvKickOut");
        driver.click("button1");
        com.zalveren.miaolive.model.Room room = ReflectionHelpers.getField(driver.current(), "room");
        assertTrue(driver.settleUntil(() -> room.findRoomUserById(NIA) == null, 20000));
        for (com.zalveren.miaolive.model.RoomUser mic : room.getAnchorList()) {
            assertTrue(mic.getIdx() != NIA || mic.getOnline() == 0);
        }
    }

    @Test
    public void viewerAcceptsAnInvitationAndGoesLiveInTheAnchorsRoom() throws Exception {
        driver = Journeys.launchSignedIn("guest5");
        int me = UserSession.getInstance().getUser().getIdx();
        watchLina();

        assertEquals("asked", HostServer.start().socket().invite(LINA, me, 1));
        assertTrue(driver.settleUntil(() -> driver.find("button1") != null, 20000));
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.live_invite_with_room, "Lina")));
        driver.click("button1");
        driver.advance(5000);

        ServerState.Room lina = HostServer.start().state().roomOf(LINA);
        assertTrue(driver.settleUntil(() -> lina.mic.contains(me), 20000));
        assertTrue(RTMPDeliver.pushUrl.startsWith("rtmp://127.0.0.1:" + HostServer.start().port() + "/live/"));
    }

    @Test
    public void managerMakesACoHostTheMainMicAndTheRoomShowsHer() throws Exception {
        logIn("staff.kai");
        driver.click("button2");
        watchLina();
        // Lina asks Nia onto her mic, beside her own main one.
        assertEquals("on the mic", HostServer.start().socket().invite(LINA, NIA, 1));
        assertTrue(driver.settleUntil(() -> driver.find("rl_private_mic") != null, 20000));

        driver.click("rl_private_mic");
        // The drawer of mics slides open as the screen draws.
        driver.advance(500);
        driver.drawFrame();
        driver.clickInItem("recycler_privatePlayer", 1, "iv_player_head");
        driver.click("PopupWindowVjControl_tvSetMainMic");
        ServerState.Room lina = HostServer.start().state().roomOf(LINA);
        assertTrue(driver.settleUntil(() -> lina.majorMic == NIA, 20000));
        // The room's mics put her first, as its main mic.
        RecyclerView mics = (RecyclerView) driver.need("recycler_privatePlayer");
        String first = null;
        for (int i = 0; i < 40 && !"Nia".equals(first); i++) {
            driver.advance(250);
            RecyclerView.ViewHolder top = mics.findViewHolderForAdapterPosition(0);
            first = top == null ? null : ((TextView) top.itemView.findViewById(R.id.tv_mic_name)).getText().toString();
        }
        assertEquals("Nia", first);
    }

    @Test
    public void superAdminSeesTheStreamsServerAndLineAndMovesItToAnotherLine() throws Exception {
        logIn("staff.kai");
        driver.click("button2");
        watchLina();

        driver.click("Anchor_iv_head");
        driver.click("UserInfoPopup_ivMore");
        driver.click("ViewUserInfoMore_tvSuperAdminBox");
        ServerState.Room room = HostServer.start().state().roomOf(LINA);
        // The stream the room plays (the mic list names it by its RTMP pull address).
        assertTrue(driver.text("streamNameTv"), driver.text("streamNameTv").endsWith("/live/" + room.streamKey));
        assertEquals(string(R.string.android_play), driver.text("deviceNameTv"));
        assertEquals("127.0.0.1", driver.text("currentAppTv"));

        driver.click("changeCdnTv");
        driver.clickInItem("recyclerView", 1, "pushNodeItemRl");
        assertEquals(3, room.cdnLine);
    }

    private void logIn(String name) throws Exception {
        driver = Journeys.launch();
        Journeys.logIn(driver, name, "secret12");
        assertTrue(driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000));
    }

    private void watchLina() throws Exception {
        assertTrue(driver.settleUntil(() -> ((RecyclerView) driver.need("hot_content_list")).getAdapter().getItemCount() > 0, 20000));
        driver.clickInItem("hot_content_list", 0, "sd_anchor_cover");
        driver.advance(2000);
        ServerState.Room lina = HostServer.start().state().roomOf(LINA);
        int me = UserSession.getInstance().getUser().getIdx();
        assertTrue(driver.settleUntil(() -> lina.viewers.contains(me), 20000));
    }

    private String string(int id) {
        return driver.app().getString(id);
    }
}
