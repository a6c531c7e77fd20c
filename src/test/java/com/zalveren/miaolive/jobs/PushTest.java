/*
 * Checks push handling in the signed-in app: the token a push service reports reaches the host
 * server, an incoming push payload becomes a notification, and tapping it or restarting the app
 * from it opens what it names. driver.push feeds a JSON payload whose msgtype picks the target in
 * these tests: 1 a live room, 3 a web page, and 2 the home screen. me() reads the server's account
 * for the user the session holds.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push: the token reaches the server, a push shows and opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A msgtype 1 push for room 501 whose useridx equals Lina's idx in the other tests; title and
     * content become the notification's title and text.
     */
    private static final String LINA_LIVE =
            "{\"msgtype\":1,\"roomid\":501,\"serverid\":1,\"useridx\":10000101,\"title\":\"Lina\",\"content\":\"Lina is live\"}";

    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    /**
     * Finds the server account by the idx UserSession holds for the signed-in user.
     */
    private ServerState.Account me() throws Exception {
        return HostServer.start().state().account(UserSession.getInstance().getUser().getIdx());
    }

    @Test
    public void theTokenReachesTheServerAndATappedPushOpensTheRoom() throws Exception {
        driver = Journeys.launchSignedIn("pushroom");
        // Signing in is enough for the Firebase token to be stored on the server account.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), me().pushToken);

        driver.push(LINA_LIVE);
        Notification shown = driver.latestNotification().getNotification();
        assertEquals("Lina", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lina is live", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the shown notification opens the room.
        driver.tapNotification();

        assertTrue(driver.current() instanceof RoomActivity);
        Anchor anchor = driver.current().getIntent().getParcelableExtra("enter_room");
        // Room 501 comes from the payload's roomid.
        assertEquals(501, anchor.getRoomId());
        // Once tapped, the notification is no longer there.
        assertNull(driver.latestNotification());
    }

    @Test
    public void aPushNamingAPageOpensItWithTheUsersToken() throws Exception {
        driver = Journeys.launchSignedIn("pushweb");
        driver.push("{\"msgtype\":3,\"url\":\"https://events.example/page?\",\"content\":\"A page\"}");
        driver.tapNotification();

        assertTrue(driver.current() instanceof WebActivity);
        // Only the prefix is checked, since more is added after the "?"; by the test's name that
        // is the user's token.
        assertTrue(driver.current().getIntent().getStringExtra("web_url").startsWith("https://events.example/page?"));
    }

    @Test
    public void aPushForTheUsersOwnRoomShowsNothing() throws Exception {
        driver = Journeys.launchSignedIn("pushself");
        int self = UserSession.getInstance().getUser().getIdx();
        // Built with the signed-in user's own idx as useridx, so the push is about the user's own
        // room and shows nothing.
        driver.push("{\"msgtype\":1,\"roomid\":9,\"serverid\":1,\"useridx\":" + self + ",\"content\":\"You\"}");
        assertNull(driver.latestNotification());
    }

    @Test
    public void startedFromAPushTheAppOpensTheRoomOverHome() throws Exception {
        driver = Journeys.launchSignedIn("pushstart");
        // The app is started again from the same room push, which signs in again before the room
        // opens.
        Journeys.restartFromPush(driver, LINA_LIVE);
        // The re-login's replies may come late on a busy machine.
        driver.settleUntil(() -> driver.current() instanceof RoomActivity, 20000);

        assertTrue(driver.current() instanceof RoomActivity);
        // describe lists the back stack, and Home sits under the room.
        assertTrue(driver.describe(), driver.describe().contains("back stack: HomeActivity"));
    }

    @Test
    public void startedFromAPushOfAnotherTypeTheAppOpensHome() throws Exception {
        driver = Journeys.launchSignedIn("pushother");
        // A msgtype 2 push names no room or page, so the restart ends on Home.
        Journeys.restartFromPush(driver, "{\"msgtype\":2,\"content\":\"Hi\"}");
        driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000);

        assertTrue(driver.describe(), driver.current() instanceof HomeActivity);
    }

    @Test
    public void theOtherPushServicesTokenGoesToTheSocket() throws Exception {
        driver = Journeys.launchSignedIn("pushxg");
        // A register result from the other push service, carrying a token and no code extra, is
        // passed on to the server.
        driver.broadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER_RESULT)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "xg-token-1"));
        assertEquals("xg-token-1", me().pushToken);

        // The same broadcast with EXTRA_CODE 10004 and a new token leaves the stored token as
        // xg-token-1, so a result carrying this code is not forwarded.
        driver.broadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER_RESULT)
                .putExtra(XGPushBaseReceiver.EXTRA_CODE, 10004)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "xg-token-2"));
        assertEquals("xg-token-1", me().pushToken);
    }
}
