/*
 * Covers the first run: launching lands on the login screen, registering leads to Home with the
 * hot list filled, a wrong password comes back as the server's message, empty fields are caught by
 * the app, and a restarted app logs in again and goes straight to Home. Journeys supplies the
 * launch, register, sign-in and restart steps, while the host server's state is edited directly to
 * make an account the app never registered.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.login.LoginActivity;
import com.zalveren.miaolive.login.LoginMLiveActivity;
import com.zalveren.miaolive.login.LoginType;
import com.zalveren.miaolive.ui.activity.HomeActivity;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, login screen, register, log in, Home; refused login; re-login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    @Test
    public void registerThenLoginReachesHomeWithTheLiveAnchors() throws Exception {
        driver = Journeys.launch();
        assertTrue(driver.current() instanceof LoginActivity);

        // Journeys.register takes the flow from registration through to Home, so no separate login
        // follows here.
        Journeys.register(driver, "newcomer", "secret12");

        assertTrue(String.valueOf(driver.current()), driver.current() instanceof HomeActivity);
        RecyclerView hot = (RecyclerView) driver.need("hot_content_list");
        // The seed has four live anchors.
        assertTrue(hot.getAdapter().getItemCount() >= 4);
        // Lina is one of the seeded live anchors.
        assertTrue(driver.shownText().contains("Lina"));
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldsAreCaught() throws Exception {
        driver = Journeys.launch();
        // An account made elsewhere, whose password is not the one typed here.
        HostServer.start().state().newAccount("refused", LoginType.ONE, "Refused").pwdMd5 =
                Md5Util.md5("secret12");

        driver.click("Login_ivMLive");
        // Submits with both fields still empty.
        driver.click("LoginMLive_tvGoLogin");
        assertTrue(driver.current() instanceof LoginMLiveActivity);
        assertEquals(driver.app().getString(R.string.user_name_empty), Toasts.takeLatest());

        driver.type("LoginMLive_etUserName", "refused");
        driver.type("LoginMLive_etPassword", "wrong-one");
        driver.click("LoginMLive_tvGoLogin");
        // A refused login ends back on LoginActivity.
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof LoginActivity);
        // The server's message, shown by the app.
        String shown = driver.shownText() + Toasts.takeLatest();
        assertTrue(shown, shown.contains("Wrong password"));
    }

    @Test
    public void secondStartLogsInAgainStraightToHome() throws Exception {
        driver = Journeys.launchSignedIn("returning");
        assertTrue(driver.current() instanceof HomeActivity);

        // The restart runs the splash and the stored re-login from scratch.
        Journeys.restart(driver);
        // The re-login's replies may come late on a busy machine.
        driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000);

        assertEquals(HomeActivity.class, driver.current().getClass());
    }
}
