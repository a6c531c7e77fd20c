/*
 * Exercises the settings screen and the screens around it through AppDriver against the host
 * server: switches kept both locally and on the server, cache clearing, log out, a font size saved
 * to SharedPrefs, the two block lists, feedback checks, the top-up page with its payment methods
 * and offline check, and update prompts driven by the version the server publishes. Most tests
 * enter through openSettings, which signs in a named account and walks from Me to Settings;
 * account reads the server's record for that name, so a test can compare what the app showed with
 * what the server stored. The update test changes server-wide version state and puts the seed
 * value back in finally.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.login.LoginActivity;
import com.zalveren.miaolive.ui.activity.FontAdjustActivity;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.SettingActivity;
import com.zalveren.miaolive.ui.activity.SplashActivity;
import com.zalveren.miaolive.ui.activity.TopUpActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.util.SharedPrefs;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings (switches, cache, font size, blocked lists, feedback, log out), top up and app update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    /**
     * Signs in, taps Me then Settings, and fails with the current activity's name if Settings did
     * not open; the driver is both stored in the field and returned.
     */
    private AppDriver openSettings(String name) throws Exception {
        driver = Journeys.launchSignedIn(name);
        driver.click("HomeTab_tvMe");
        driver.click("MeFragment_rlSetting");
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof SettingActivity);
        return driver;
    }

    /**
     * Looks the account up by name in the running server's state, so the result reflects what the
     * app has already sent.
     */
    private static ServerState.Account account(String name) throws Exception {
        return HostServer.start().state().accountByName(name);
    }

    /**
     * Reads the switch through CompoundButton, so the id must name a checkable view.
     */
    private static boolean checked(AppDriver driver, String id) {
        return ((CompoundButton) driver.need(id)).isChecked();
    }

    @Test
    public void switchesAreKeptCacheIsClearedAndLogoutReturnsToLogin() throws Exception {
        openSettings("settler");
        // Defaults for a new account: live notices on, message filter off.
        assertTrue(checked(driver, "notify_live"));
        assertFalse(checked(driver, "message_filter"));

        driver.click("message_filter");
        driver.click("notify_live");
        // The live-notice choice is read from the server record, not the screen, so the click must
        // already have reached the server.
        assertFalse("the server keeps the live notices choice", account("settler").notifyLive);
        driver.click("clear_cache_layout");
        // Only the "Cleared " prefix is fixed; the rest of the toast varies, so it is not
        // compared.
        String toast = Toasts.takeLatest();
        assertTrue(toast, toast != null && toast.startsWith("Cleared "));

        // Leaving and reopening Settings makes the switches show stored values rather than the
        // previous screen's state.
        driver.back();
        driver.click("MeFragment_rlSetting");
        assertTrue(checked(driver, "message_filter"));
        assertFalse(checked(driver, "notify_live"));

        driver.click("logout");
        // Log out first asks for confirmation in a dialog; button1 is its positive button.
        assertEquals(driver.app().getString(R.string.logout_tip), driver.text("alertTitle"));
        driver.click("button1");
        assertEquals(LoginActivity.class, driver.current().getClass());

        // The stored login is gone: the next start stays on the login screen.
        Journeys.restart(driver);
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void fontSizeChosenOnTheSliderIsKept() throws Exception {
        openSettings("fonts");
        driver.click("font_size");
        assertTrue(driver.current() instanceof FontAdjustActivity);
        // Text size of the sample name before any change, in pixels as getTextSize gives it.
        float before = ((TextView) driver.need("tv_userName")).getTextSize();

        // The largest size sits at the right end of the track.
        driver.tap("font_adjust", 0.95f, 0.65f);
        // Lets the save that follows the tap finish before SharedPrefs is read.
        driver.advance(500);

        // -1 as the default makes a missing value fail the check below.
        int saved = SharedPrefs.getInt(driver.app(), "font_size", -1);
        // The saved value is compared with a pixel size, so font_size holds the size in the same
        // unit.
        assertTrue("saved " + saved + ", shown before " + before, saved > before);
        driver.back();
        driver.click("font_size");
        // The reopened screen applies the saved size; 0.5 covers float rounding.
        assertEquals(saved, ((TextView) driver.need("tv_userName")).getTextSize(), 0.5f);
    }

    @Test
    public void blockedHostIsListedAndUnblocked() throws Exception {
        openSettings("blocker");
        // Block sets are server-side and kept per list number and account: list 1 shows under
        // block_watch_user_layout and list 0 under block_live_user_layout, as the checks below
        // pair them.
        int me = account("blocker").idx;
        // Lina (seeded) was blocked from a room card, Mika hidden from my viewers.
        HostServer.start().state().blockSet(0, me).add(10000101);
        HostServer.start().state().blockSet(1, me).add(10000102);

        driver.click("block_watch_user_layout");
        assertTrue(driver.shownText(), driver.shownText().contains("Mika"));
        driver.back();

        driver.click("block_live_user_layout");
        RecyclerView list = (RecyclerView) driver.need("content_list");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(driver.shownText().contains("Lina"));
        // Taps the unblock button inside the first row of the list.
        driver.clickInItem("content_list", 0, "unBlock_tv");

        assertEquals(driver.app().getString(R.string.unblock_success), Toasts.takeLatest());
        // With the only entry gone, the empty view is shown.
        assertTrue(driver.find("no_data") != null);
        // The unblock reached the server as well as the screen.
        assertFalse(HostServer.start().state().blockSet(0, me).contains(10000101));
    }

    @Test
    public void feedbackNeedsTextThenThanks() throws Exception {
        openSettings("critic");
        driver.click("opinion_layout");

        // An empty submission stays on the form and shows a toast.
        driver.click("opinion_submit");
        assertEquals(driver.app().getString(R.string.opinion_empty), Toasts.takeLatest());

        driver.type("opinion_content", "The hot list could load faster");
        driver.click("opinion_submit");
        assertEquals(driver.app().getString(R.string.opinion_done), Toasts.takeLatest());
        // A sent opinion closes the form and returns to Settings.
        assertEquals(SettingActivity.class, driver.current().getClass());
    }

    @Test
    public void topUpOpensThePayPageWhichStaysUnpaid() throws Exception {
        driver = Journeys.launchSignedIn("payer");
        driver.click("HomeTab_tvMe");
        // The coupons entry on Me leads to the top-up screen.
        driver.click("MeFragment_rlCoupons");
        assertTrue(driver.current() instanceof TopUpActivity);
        // 100 is the account's balance, the same value checked on the server at the end.
        assertTrue(driver.shownText(), driver.shownText().contains("100"));
        // The seed offers card, e-pay and Visa; a method the server doesn't offer is not shown.
        assertTrue(driver.find("epay_sd") != null && driver.find("visa_sd") != null);
        assertNull(driver.find("qr_sd"));

        // Offline, the payment page is not opened and the app says why.
        ConnectivityManager connectivity = (ConnectivityManager) driver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline step.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the shadow report the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        driver.click("top_up_sd");
        assertEquals(driver.app().getString(R.string.network_error), Toasts.takeLatest());
        driver.back();
        // Restores the saved network so the second tap goes online.
        shadowOf(connectivity).setActiveNetworkInfo(online);

        driver.click("top_up_sd");
        assertTrue(driver.current() instanceof WebActivity);
        String page = driver.shownText();
        // The payment page shows the order unpaid and the balance unchanged.
        assertTrue(page, page.contains("unpaid") && page.contains("Balance: 100 coins"));
        // Opening the pay page does not charge: the server's cash stays at 100.
        assertEquals(100, account("payer").cash);
    }

    @Test
    public void updateCheckFollowsTheVersionsTheServerPublishes() throws Exception {
        openSettings("updater");
        driver.click("check_update_layout");
        // With the seed's version, the check finds nothing newer.
        assertEquals("The current version is the latest version", Toasts.takeLatest());

        // Saved so that finally can publish the seed version again for later tests.
        String seedVersion = HostServer.start().state().seed.getAsJsonObject("app").get("latestVersion").getAsString();
        try {
            // A newer version: the start offers it; "next time" goes on to Home.
            HostServer.start().socket().version("1.3.0", 0, "Faster rooms");
            Journeys.restart(driver);
            assertTrue(driver.shownText().contains(driver.app().getString(R.string.have_update)));
            assertTrue(driver.shownText().contains("Faster rooms"));
            // button2 is the dialog's negative button, "next time".
            driver.click("button2");
            driver.advance(4000);
            // The re-login's replies may come late on a busy machine.
            driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000);
            assertEquals(HomeActivity.class, driver.current().getClass());

            // A forced one: no "next time"; updating downloads the package and shows the tip.
            HostServer.start().socket().version("1.4.0", 1, "Required fix");
            Journeys.restart(driver);
            // A forced update keeps the app on the splash screen.
            assertTrue(driver.current() instanceof SplashActivity);
            assertNull(driver.find("button2"));
            driver.click("button1");
            assertTrue(driver.shownText().contains(driver.app().getString(R.string.download_tip)));
            DownloadManager downloads = (DownloadManager) driver.app().getSystemService(Context.DOWNLOAD_SERVICE);
            // Exactly one download was queued through DownloadManager.
            assertEquals(1, shadowOf(downloads).getRequestCount());
            // The package URL ends with the file name of the published version.
            assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("app-1.4.0.apk"));
            driver.advance(4000);
            // Still on the splash screen after time passes: the forced update does not move on to
            // Home.
            assertTrue(driver.current() instanceof SplashActivity);
        } finally {
            HostServer.start().socket().version(seedVersion, 0, "");
        }
    }
}
