/*
 * Checks the URLs and extras Navigator puts into the WebActivity intents it starts. Before each
 * test, user 7 with password abc is signed in. Each call is followed by reading the next intent
 * Robolectric recorded, so the reads must follow the order of the calls.
 */
package com.zalveren.miaolive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalveren.miaolive.manager.TestSessions;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.ui.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavigatorTest {

    /**
     * The same token text that TextUtilTest expects buildAdToken to give for password abc, here
     * with useridx 7 and type 0.
     */
    private static final String TOKEN = "useridx=7&token=900150983cd24fb0d6963f7d28e17f72&type=0";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        User user = new User();
        user.setIdx(7);
        user.setPassword("abc");
        TestSessions.signIn(user);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void appPageOpenedByTypeGoesToWebActivityWithTheUserTokenAndAboutPagesWithout() {
        Navigator.openWebPage(app, "web_level", null, null);
        Intent level = started();
        assertEquals(WebActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("web_level", level.getStringExtra("web_type"));
        assertEquals("https://home.app.example/Level/index?" + TOKEN, level.getStringExtra("web_url"));
        // The context is the Application, not an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK to start at all.
        assertTrue((level.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The user agreement page gets a fixed URL with no token appended, and the given title is
        // passed through as web_title.
        Navigator.openWebPage(app, "web_user_agreement", "Terms", null);
        Intent about = started();
        assertEquals("http://login.app-host.example/about/UserAgreeMent/", about.getStringExtra("web_url"));
        assertEquals("Terms", about.getStringExtra("web_title"));
    }

    @Test
    public void roomActivityPageJoinsTheTokenToItsQueryAndNamesTheRoom() {
        Anchor anchor = new Anchor();
        anchor.setRoomId(300);
        anchor.setUserIdx(55);
        // The URL already has a query, so the token joins it with &, followed by roomid and
        // anchoridx from the anchor.
        Navigator.openActivityWeb(app, "https://events.example/page?id=3", anchor);
        assertEquals("https://events.example/page?id=3&" + TOKEN + "&roomid=300&anchoridx=55",
                started().getStringExtra("web_url"));

        // With no query and no anchor, the token starts the query with ? and no room parameters
        // are added.
        Navigator.openActivityWeb(app, "https://events.example/page", null);
        assertEquals("https://events.example/page?" + TOKEN, started().getStringExtra("web_url"));
    }
}
