/*
 * Drives the signed-in app under Robolectric through the live-room manager screens, the contact
 * form, and the task list with its daily sign-in, checking each screen against the host server's
 * ServerState. Each test launches a fresh account, sets up other users' actions on the server
 * through host(...), clicks through screens with the AppDriver, and then asserts on both views and
 * server fields. Toasts are read through nextToast, which waits for the reply instead of reading
 * at once. The After hook finishes the driver's screens so one test's activities do not carry into
 * the next.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.LiveRoomManagerActivity;
import com.zalveren.miaolive.ui.activity.MyContactActivity;
import com.zalveren.miaolive.ui.activity.MyTaskActivity;
import com.zalveren.miaolive.ui.activity.SettingManagerActivity;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live-room managers, my contact details, tasks and the daily sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagerAndTasksTest {

    /**
     * Idx values of other accounts, passed as anchor, fan or manager in host events; screens show
     * them by nickname, such as Mika or Tao.
     */
    private static final int LINA = 10000101;
    private static final int MIKA = 10000102;
    private static final int TAO = 10000103;

    /**
     * Assigned by each test from Journeys.launchSignedIn; it stays null if a test fails before
     * launching.
     */
    private AppDriver driver;

    @After
    public void closeScreens() {
        // Null when the test stopped before launch, leaving nothing to finish.
        if (driver != null) {
            driver.finishAll();
        }
    }

    /**
     * Called afresh on each use; the accounts and rooms it returns are the ones the app talks to,
     * since the tests assert on them after clicks.
     */
    private static ServerState server() throws Exception {
        return HostServer.start().state();
    }

    /**
     * Sends a server-side event as if another user acted; arguments alternate key and number, so
     * host("manager", "anchor", MIKA, "idx", me.idx) builds {anchor: MIKA, idx: me.idx}.
     */
    private static void host(String event, Object... keysAndValues) throws Exception {
        JsonObject params = new JsonObject();
        // Steps two at a time over the pairs; an odd argument count fails on index i + 1, and a
        // non-String key or non-Number value fails its cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.addProperty((String) keysAndValues[i], (Number) keysAndValues[i + 1]);
        }
        HostServer.start().socket().hostEvent(event, params);
    }

    /** The next toast, waiting for it while replies come late on a busy machine; null if none. */
    private String nextToast() {
        // A one-element array, because the lambda may not assign a local variable but may store
        // into an array slot.
        String[] shown = new String[1];
        // takeLatest removes the toast it returns, so the condition both waits and captures it; if
        // none comes within the 20000 ms wait, shown[0] stays null.
        driver.settleUntil(() -> (shown[0] = Toasts.takeLatest()) != null, 20000);
        return shown[0];
    }

    private String string(int id) {
        return driver.app().getString(id);
    }

    /** A text of the sign-in row (the task rows below use the same ids). */
    private String signRow(int id) {
        // Scoped to ry_sign because the task rows share these ids; a lookup on the whole screen
        // could return a task row's text instead.
        return ((TextView) driver.need("ry_sign").findViewById(id)).getText().toString();
    }

    @Test
    public void managersAreDismissedAndAManagedRoomIsResigned() throws Exception {
        // The test makes keeper a manager in Mika's room and Tao a manager in keeper's own room,
        // so both sections of the manager screen have one entry.
        driver = Journeys.launchSignedIn("keeper");
        ServerState.Account me = server().accountByName("keeper");
        // Anchor MIKA, manager me.idx: keeper now manages Mika's room.
        host("manager", "anchor", MIKA, "idx", me.idx);
        // Anchor me.idx, manager TAO: Tao now manages keeper's room.
        host("manager", "anchor", me.idx, "idx", TAO);
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_rlAnchorsManage");
        assertTrue(driver.current() instanceof LiveRoomManagerActivity);
        assertTrue(driver.text("whose_room"), driver.text("whose_room").contains("keeper"));
        assertTrue(driver.text("whose_room_manager"), driver.text("whose_room_manager").contains("Mika"));

        // My room's managers: a long press offers to remove one.
        driver.click("setting_manager");
        assertTrue(driver.current() instanceof SettingManagerActivity);
        assertTrue(driver.shownText().contains("Tao"));
        // Drops a toast still pending from sign-up, so the nextToast below reads only the
        // dismissal's toast.
        Toasts.takeLatest(); // the registration's toast, shown before
        // The long press on the only manager row opens a dialog whose first item dismisses that
        // manager.
        driver.longClickItem("recyclerView", 0);
        driver.clickItem("select_dialog_listview", 0);
        assertEquals(string(R.string.dismiss_success), nextToast());
        // Once the last manager is gone, the list's empty layout is shown.
        assertTrue(driver.find("no_result_layout") != null);
        assertTrue(server().roomOf(me.idx).admins.isEmpty());
        driver.back();

        // Mika took the post back meanwhile: resigning shows the server's message.
        server().roomOf(MIKA).admins.remove(me.idx);
        // The screen still shows keeper as Mika's manager, but the server no longer lists keeper,
        // so the click here gets the server's refusal, and its text becomes the toast.
        driver.click("fuck_you");
        assertEquals("Not a manager of this room", nextToast());

        // Restores the post through an event; leaving the screen and opening it again reloads the
        // list with the room.
        host("manager", "anchor", MIKA, "idx", me.idx);
        driver.back();
        driver.click("MeFragment_rlAnchorsManage");
        driver.click("fuck_you");
        assertEquals(string(R.string.fuck_success), nextToast());
        // With no managed room left, its section is gone from the screen.
        assertNull(driver.find("my_room_manager_layout"));
        assertFalse(server().roomOf(MIKA).admins.contains(me.idx));
    }

    @Test
    public void contactDetailsAreCheckedSavedAndLoadedAgain() throws Exception {
        driver = Journeys.launchSignedIn("contacter");
        ServerState.Account me = server().accountByName("contacter");
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_rlContact");
        assertTrue(driver.current() instanceof MyContactActivity);
        assertEquals(string(R.string.contact_submit), driver.text("contact_submit_bt"));

        // These values pass every check except the mail check.
        driver.type("contact_name", "Tess Contact");
        driver.type("contact_phone", "0912345678");
        // Without an @ sign the address is refused as mailbox_incorrect, before anything is sent.
        driver.type("contact_mail", "tess-at-example");
        driver.type("contact_msg_id", "tess01");
        driver.click("contact_line_rb");
        driver.click("contact_submit_bt");
        assertEquals(string(R.string.mailbox_incorrect), nextToast());
        // Nothing reached the server, so the account's contact is still null.
        assertNull(me.contact);

        driver.type("contact_mail", "tess@example.com");
        driver.click("contact_submit_bt");
        // This toast text comes from the server's reply, not from a string resource.
        assertEquals("Contact details saved", nextToast());
        // A successful save closes the form back to the home screen.
        assertTrue(driver.current() instanceof HomeActivity);
        assertEquals("tess@example.com", me.contact.get("eMail").getAsString());
        // isLine 1 records the line radio button chosen before submitting.
        assertEquals(1, me.contact.get("isLine").getAsInt());

        // Opening the form again loads the saved details, and the button label switches to the
        // update text.
        driver.click("MeFragment_rlContact");
        assertEquals("Tess Contact", driver.text("contact_name"));
        assertEquals("tess01", driver.text("contact_msg_id"));
        assertTrue(((CompoundButton) driver.need("contact_line_rb")).isChecked());
        assertEquals(string(R.string.contact_update), driver.text("contact_submit_bt"));
    }

    @Test
    public void theContactFormChecksEachFieldInTurnBeforeSending() throws Exception {
        // Each click fixes one more field, so each toast names the first check still failing, in
        // this order: empty name, name length, phone, mail, app id, app id form.
        driver = Journeys.launchSignedIn("checker");
        ServerState.Account me = server().accountByName("checker");
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_rlContact");

        driver.click("contact_submit_bt");
        assertEquals(string(R.string.name_empty), nextToast());
        // Two characters fail the length check; "Alf" with three passes it.
        driver.type("contact_name", "Al");
        driver.click("contact_submit_bt");
        assertEquals(string(R.string.characters_more), nextToast());
        driver.type("contact_name", "Alf");
        driver.click("contact_submit_bt");
        assertEquals(string(R.string.phone_empty), nextToast());
        driver.type("contact_phone", "0912345678");
        driver.click("contact_submit_bt");
        assertEquals(string(R.string.mail_empty), nextToast());
        driver.type("contact_mail", "alf@example.com");
        driver.click("contact_submit_bt");
        assertEquals(string(R.string.appid_empty), nextToast());
        // A two-character id is refused with the app-id hint, which is still before sending.
        driver.type("contact_msg_id", "al");
        driver.click("contact_submit_bt");
        assertEquals(string(R.string.contact_app_id_tip), nextToast());

        // After six refused submits the form is still open, and the server holds no contact.
        assertTrue(driver.current() instanceof MyContactActivity);
        assertNull(me.contact);
    }

    @Test
    public void signInForTheDayThenClaimACompletedTask() throws Exception {
        driver = Journeys.launchSignedIn("tasker");
        ServerState.Account me = server().accountByName("tasker");
        // Starting coins; rewards are checked as sums on top of this, 5 for the sign-in and 20 for
        // the follow task.
        long cash = me.cash;
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_rlTask");
        assertTrue(driver.current() instanceof MyTaskActivity);
        assertTrue(driver.shownText(), driver.shownText().contains("Follow an anchor"));
        // Before any sign-in the row shows the day count as 0.
        assertEquals(driver.app().getString(R.string.sign_day, 0), signRow(R.id.tv_content));

        // clickText finds the control by its label, here the sign-in button.
        driver.clickText(string(R.string.sign_in));
        // Waits up to 20000 ms for the row's state to turn to the signed text.
        driver.settleUntil(() -> string(R.string.signed).equals(signRow(R.id.tv_state)), 20000);
        assertEquals(cash + 5, me.cash);
        assertEquals(driver.app().getString(R.string.sign_day, 1), signRow(R.id.tv_content));
        assertEquals(string(R.string.signed), signRow(R.id.tv_state));
        // Once the user has signed in, the row's state view is disabled, so the sign-in cannot be
        // tapped again.
        assertFalse(driver.need("ry_sign").findViewById(R.id.tv_state).isEnabled());

        // A task still in progress can't be claimed.
        driver.clickText(string(R.string.going));
        assertEquals(cash + 5, me.cash);
        driver.back();

        // Following a fan back completes the follow task, which can then be claimed.
        host("follow", "from", LINA, "to", me.idx);
        driver.click("MeFragment_tvFansNum");
        // Follows Lina back from her row in the fan list, which completes the follow task.
        driver.clickInItem("content_list", 1, "follow_action");
        driver.back();
        driver.click("MeFragment_rlTask");
        // Claims the reward, then waits until the screen shows the claimed label.
        driver.clickText(string(R.string.get));
        driver.settleUntil(() -> driver.shownText().contains(string(R.string.already_get)), 20000);
        // 5 for the sign-in plus 20 for the follow task.
        assertEquals(cash + 5 + 20, me.cash);
        assertTrue(driver.shownText(), driver.shownText().contains(string(R.string.already_get)));
        // The screen is refilled once: each group shows once, and none offers a claim again.
        assertEquals(driver.shownText(), 1, driver.shownText().split("Newcomer tasks", -1).length - 1);
        // Matched with a trailing newline, so only text ending right after the claim label counts,
        // not longer text that begins with it.
        assertFalse(driver.shownText(), driver.shownText().contains(string(R.string.get) + "\n"));

        // A second claim (from a screen opened before) keeps the coins, and the task stays claimed.
        BaseSocket.getInstance().getTaskWard(201);
        // Lets the reply to that claim be processed before leaving the screen.
        driver.settle();
        driver.back();
        driver.click("MeFragment_rlTask");
        // Reopening shows the coins unchanged at cash + 25, and no row offers the claim.
        assertEquals(cash + 5 + 20, me.cash);
        assertFalse(driver.shownText(), driver.shownText().contains(string(R.string.get) + "\n"));
    }
}
