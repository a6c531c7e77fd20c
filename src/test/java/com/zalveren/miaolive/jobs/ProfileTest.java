/*
 * Checks the follow and fan lists, editing one's own profile, and another user's page in the app
 * under Robolectric, backed by the in-process host server. Tests set up followers and gifts with
 * host events, move through screens with the AppDriver, and assert on both the views and the
 * server's account and follow sets. rowOf finds a list row by the nickname it shows, so clicks do
 * not depend on list order. The profile tests check that edits reach the server and that a blank
 * signature never leaves the form.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.ui.activity.EditProfileActivity;
import com.zalveren.miaolive.ui.activity.ImageGridActivity;
import com.zalveren.miaolive.ui.activity.MeFansActivity;
import com.zalveren.miaolive.ui.activity.MeFollowActivity;
import com.zalveren.miaolive.ui.activity.ReportActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.UserCenterActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Follow and fan lists, editing the own profile, another user's page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Account idx values for Lina and Ken, used in follow and gift events and shown in lists by
     * nickname.
     */
    private static final int LINA = 10000101;
    private static final int KEN = 10000105;

    /**
     * Null until a test launches; the After hook checks this before finishing screens.
     */
    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    private static ServerState server() throws Exception {
        return HostServer.start().state();
    }

    /**
     * Keys and numeric values alternate, so host("gift", "from", LINA, "to", me.idx, "giftId", 3)
     * builds three properties.
     */
    private static void host(String event, Object... keysAndValues) throws Exception {
        JsonObject params = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.addProperty((String) keysAndValues[i], (Number) keysAndValues[i + 1]);
        }
        HostServer.start().socket().hostEvent(event, params);
    }

    /** The next toast, waiting for it while replies come late on a busy machine; null if none. */
    private String nextToast() {
        String[] shown = new String[1];
        // The toast is taken as it is found; the result is null if none arrives within 20000 ms.
        driver.settleUntil(() -> (shown[0] = Toasts.takeLatest()) != null, 20000);
        return shown[0];
    }

    /** The position of the row that shows this nickname in a follow or fan list. */
    private int rowOf(String nickname) {
        RecyclerView list = (RecyclerView) driver.need("content_list");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows that are laid out have a holder; a row off screen yields null and is
            // skipped, so a nickname beyond the visible rows ends in the AssertionError.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows without a user_nick view, such as a header, give null and are passed over.
            TextView nick = holder == null ? null : holder.itemView.findViewById(R.id.user_nick);
            if (nick != null && nickname.equals(nick.getText().toString())) {
                return i;
            }
        }
        // The message carries the screen's text, to show what the list held instead.
        throw new AssertionError(nickname + " is not listed: " + driver.shownText());
    }

    @Test
    public void fansAreFollowedBackAndUnfollowedFromTheLists() throws Exception {
        driver = Journeys.launchSignedIn("fanfollow");
        ServerState.Account me = server().accountByName("fanfollow");
        driver.click("HomeTab_tvMe");

        // Nobody followed yet: the follow list says so.
        driver.click("MeFragment_tvFollowNum");
        // Nobody followed yet, so the list shows the no_follow text instead of rows.
        assertTrue(driver.current() instanceof MeFollowActivity);
        assertTrue(driver.shownText(), driver.shownText().contains(driver.app().getString(R.string.no_follow)));
        driver.back();

        // Lina and Ken become fans, and Lina's gift is what the fan list's guard header reflects.
        host("follow", "from", LINA, "to", me.idx);
        host("follow", "from", KEN, "to", me.idx);
        host("gift", "from", LINA, "to", me.idx, "giftId", 3);
        driver.click("MeFragment_tvFansNum");
        assertTrue(driver.current() instanceof MeFansActivity);
        // The guard header and the two fans.
        assertEquals(3, ((RecyclerView) driver.need("content_list")).getAdapter().getItemCount());

        // Following Lina back shows the followed toast and adds LINA to the server's follow set.
        driver.clickInItem("content_list", rowOf("Lina"), "follow_action");
        assertEquals(driver.app().getString(R.string.followed), nextToast());
        assertTrue(server().followSet(me.idx).contains(LINA));

        // The guard header opens the guard page.
        driver.clickItem("content_list", 0);
        // The guard page is a WebActivity told which page to show by the web_type extra.
        assertTrue(driver.current() instanceof WebActivity);
        assertEquals("web_iron_fans", driver.current().getIntent().getStringExtra("web_type"));
        // Two backs: one leaves the web page, and the other leaves the fan list.
        driver.back();
        driver.back();
        // Still two fans: following Lina back does not change the fan count.
        assertEquals("2", driver.text("MeFragment_tvFansNum"));

        driver.click("MeFragment_tvFollowNum");
        // One row, Lina, followed just above; this list has no header row, unlike the fan list.
        assertEquals(1, ((RecyclerView) driver.need("content_list")).getAdapter().getItemCount());
        // The same button on a followed user's row now unfollows, and the server drops LINA.
        driver.clickInItem("content_list", rowOf("Lina"), "follow_action");
        assertEquals(driver.app().getString(R.string.cancel_follow), nextToast());
        assertFalse(server().followSet(me.idx).contains(LINA));
    }

    @Test
    public void anotherUsersPageFollowsReportsShowsGuardsAndEntersTheLiveRoom() throws Exception {
        driver = Journeys.launchSignedIn("visitor");
        ServerState.Account me = server().accountByName("visitor");
        // Lina's follow puts her in the fan list, which is the way into her page.
        host("follow", "from", LINA, "to", me.idx);
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_tvFansNum");
        driver.clickItem("content_list", rowOf("Lina"));

        assertTrue(driver.current() instanceof UserCenterActivity);
        assertEquals("Lina", driver.text("userInfo_tvNickName"));
        // The page shows Lina's idx as decimal text.
        assertEquals(String.valueOf(LINA), driver.text("userCenter_idx"));

        driver.pauseBetweenTaps();
        driver.click("userInfo_ivFollow");
        assertTrue(server().followSet(me.idx).contains(LINA));
        // After following, the follow button is disabled.
        assertFalse(driver.need("userInfo_ivFollow").isEnabled());

        driver.pauseBetweenTaps();
        driver.click("userInfo_tvReport");
        assertTrue(driver.current() instanceof ReportActivity);
        // Submitting with no reason chosen is refused with a toast.
        driver.click("report_submit");
        assertEquals(driver.app().getString(R.string.report_select_reason), nextToast());
        // Picks the third reason, after which the report is accepted and the page returns.
        driver.clickItem("report_reason_list", 2);
        driver.click("report_submit");
        assertEquals(driver.app().getString(R.string.report_done), nextToast());
        assertTrue(driver.current() instanceof UserCenterActivity);

        driver.pauseBetweenTaps();
        driver.click("userInfo_rlUserGuard");
        assertTrue(driver.current() instanceof WebActivity);
        // The guard page gets the anchor's idx as an extra; 0 is only the default if it were
        // absent.
        assertEquals(LINA, driver.current().getIntent().getIntExtra("anchor_idx", 0));
        driver.back();

        // Lina is live: the live icon enters her room (the room itself is covered by RoomViewerTest,
        // so the start is taken here and not launched).
        driver.pauseBetweenTaps();
        // Clicked on the view itself, not through driver.click, so the room start is only recorded
        // by Robolectric and read below.
        driver.need("userInfo_ivLiving").performClick();
        // Robolectric records the start twice, as the driver reads it: take both.
        Intent room = shadowOf(driver.current()).getNextStartedActivityForResult().intent;
        // The second record of the same start, on the application, is read too, so no pending
        // start is left behind.
        shadowOf(driver.app()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // The room screen would receive the anchor as the enter_room parcel.
        Anchor anchor = room.getParcelableExtra("enter_room");
        assertEquals(LINA, anchor.getUserIdx());
        // The room id must match the one the server keeps for Lina's room.
        assertEquals(server().roomOf(LINA).roomId, anchor.getRoomId());
    }

    @Test
    public void profileEditsNicknameSignatureGenderAndAvatar() throws Exception {
        driver = Journeys.launchSignedIn("editor");
        ServerState.Account me = server().accountByName("editor");
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_tvEditData");
        assertTrue(driver.current() instanceof EditProfileActivity);

        driver.click("nickname_layout");
        // An empty nickname is refused with a toast before anything is sent.
        driver.type("nick_editor", "");
        driver.click("save");
        assertEquals(driver.app().getString(R.string.nick_empty), nextToast());
        driver.type("nick_editor", "Neko");
        driver.click("save");
        // The new nickname shows on the edit screen and is stored on the server account.
        assertEquals("Neko", driver.text("nickname"));
        assertEquals("Neko", me.nickname);

        driver.click("sign_layout");
        driver.type("sign_editor", "Hello");
        driver.click("save");
        assertEquals("Hello", driver.text("sign"));
        assertEquals("Hello", me.sign);

        driver.click("sex_layout");
        // The dialog's first item is male, which the server stores as sex 1.
        driver.clickItem("select_dialog_listview", 0);
        // Waits up to 10000 ms for the label, since it changes only after the server replies.
        driver.settleUntil(() -> driver.app().getString(R.string.male).equals(driver.text("sex")), 10000);
        assertEquals(driver.app().getString(R.string.male), driver.text("sex"));
        assertEquals(1, me.sex);

        // The avatar: a photo from the device's gallery, uploaded, then set over the socket.
        driver.click("user_head_layout");
        assertTrue(driver.current() instanceof ImageGridActivity);
        // Picks the second photo in the gallery grid; done then returns to the edit screen and
        // uploads it.
        driver.clickInItem("image_grid", 1, "default_image");
        driver.click("image_grid_done");
        assertTrue(driver.current() instanceof EditProfileActivity);
        assertEquals(driver.app().getString(R.string.upload_success), nextToast());
        // The photo URL contains the upload path with the user's idx and an underscore; the
        // message shows the URL if it does not.
        assertTrue(me.photo, me.photo.contains("/pic/upload/" + me.idx + "_"));

        driver.back();
        // Back on the Me page, the header shows the new nickname and signature.
        assertEquals("Neko", driver.text("MeFragment_tvUserName"));
        assertEquals("Hello", driver.text("MeFragment_tvSignature"));
    }

    @Test
    public void aBlankSignatureIsRefusedAndNothingIsSent() throws Exception {
        driver = Journeys.launchSignedIn("blanksign");
        ServerState.Account me = server().accountByName("blanksign");
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_tvEditData");
        driver.click("sign_layout");
        // Clearing the editor and saving is refused with the sign_empty toast.
        driver.type("sign_editor", "");
        driver.click("save");
        assertEquals(driver.app().getString(R.string.sign_empty), nextToast());
        // The editor stays open after the refusal.
        assertTrue(driver.find("sign_editor") != null);
        // The account's signature is still "", so the refused edit never reached the server.
        assertEquals("", me.sign);
    }
}
