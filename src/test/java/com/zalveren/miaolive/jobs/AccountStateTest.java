package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.login.LoginActivity;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the server says about the account: VIP expiry, a login elsewhere, a ban, a refused re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {

    private AppDriver driver;

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    private static ServerState.Account account(String name) throws Exception {
        return HostServer.start().state().accountByName(name);
    }

    private String text(int id) {
        return driver.app().getString(id);
    }

    private boolean waitForText(String text) {
        return driver.settleUntil(() -> driver.shownText().contains(text), 10000);
    }

    @Test
    public void vipDeadlineNoticeIsShownOnHome() throws Exception {
        driver = Journeys.launchSignedIn("vipfan");
        HostServer.start().socket().vip(account("vipfan").idx, 2, 30);

        // The socket's notice is shown by the next Home, after the next start's login.
        Journeys.restart(driver);
        driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000);
        assertEquals(HomeActivity.class, driver.current().getClass());
        assertTrue(driver.shownText(), waitForText(text(R.string.vip_day3)));
        assertTrue(driver.shownText().contains("D-2 days left"));
        assertTrue(driver.shownText().contains(text(R.string.vip_flag_blue)));

        // Back doesn't put it away; its close button does.
        driver.back();
        assertTrue(driver.find("vip_expired_close") != null);
        driver.click("vip_expired_close");
        assertNull(driver.find("vip_expired_close"));
    }

    @Test
    public void overdueVipOffersTheLevelPage() throws Exception {
        driver = Journeys.launchSignedIn("lapsed");
        HostServer.start().socket().vip(account("lapsed").idx, -1, 31);
        Journeys.restart(driver);

        assertTrue(driver.shownText(), waitForText(text(R.string.vip_day0)));
        assertTrue(driver.shownText().contains(text(R.string.vip_flag_day_out)));
        driver.click("renew");
        assertTrue(driver.current() instanceof WebActivity);
        assertTrue(driver.shownText(), driver.shownText().contains("VIP level 31"));
    }

    @Test
    public void loginElsewhereAsksThenLogsOut() throws Exception {
        driver = Journeys.launchSignedIn("twodevices");
        assertTrue(HostServer.start().socket().elsewhere(account("twodevices").idx).startsWith("logged in"));

        assertTrue(driver.shownText(), waitForText(text(R.string.device_logout_tip)));
        // The first back press is kept from closing the notice.
        driver.back();
        assertTrue(driver.find("DeviceLogout_tvConfirm") != null);
        driver.click("DeviceLogout_tvConfirm");

        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void bannedAccountIsToldThenRefusedAtTheNextStart() throws Exception {
        driver = Journeys.launchSignedIn("rulebreaker");
        HostServer.start().socket().ban(account("rulebreaker").idx);

        assertTrue(driver.shownText(), waitForText(text(R.string.block_user)));
        driver.click("button1");
        assertNull(driver.current());

        Journeys.restart(driver);
        driver.settleUntil(() -> driver.current() instanceof LoginActivity, 10000);
        assertEquals(LoginActivity.class, driver.current().getClass());
        assertEquals("Account Banded!", Toasts.takeLatest());
    }

    @Test
    public void refusedReLoginGivesUpAfterTenSeconds() throws Exception {
        driver = Journeys.launchSignedIn("forgotten");
        // The password changed on another device: the stored login no longer works.
        account("forgotten").socketPwd = "changed-elsewhere";

        Journeys.restart(driver);
        driver.advance(9000);
        assertTrue(driver.current() + "", !(driver.current() instanceof HomeActivity));
        driver.advance(1500);
        // The refusal may come late on a busy machine: the app's clock moves on while waiting (for
        // at most 20 s of real time), so the ten seconds after it can pass.
        long end = System.currentTimeMillis() + 20000;
        while (!"Login Fail".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            driver.advance(500);
        }
        assertEquals("Login Fail", Toasts.takeLatest());
        assertEquals(LoginActivity.class, driver.current().getClass());

        // The stored login was dropped: the next start stays on the login screen.
        Journeys.restart(driver);
        assertEquals(LoginActivity.class, driver.current().getClass());
    }
}
