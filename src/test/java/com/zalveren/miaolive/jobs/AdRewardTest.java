package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.activity.WatchADActivity;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Watching an ad for coins: Home's button, the popup, the ad, the reward. */
@RunWith(RobolectricTestRunner.class)
public class AdRewardTest {

    private AppDriver driver;

    @After
    public void closeScreens() throws Exception {
        // Resetting the video type first keeps a later test in this JVM from starting on the path
        // the second test switched on, since the server outlives each test.
        HostServer.start().socket().videoType(0);
        if (driver != null) {
            driver.finishAll();
        }
    }

    private ServerState.Account me() throws Exception {
        // Looks the account up on the server by the idx the app's session holds, so it reads what
        // the server granted rather than what the app displays.
        return HostServer.start().state().account(UserSession.getInstance().getUser().getIdx());
    }

    private long shownCash() {
        return UserSession.getInstance().getUser().getCash();
    }

    @Test
    public void theServersVideoRaisesTheCashByWhatItGrants() throws Exception {
        driver = Journeys.launchSignedIn("adviewer");
        assertEquals(driver.app().getString(R.string.watch_ad), driver.text("Hot_watchAds"));
        long serverBefore = me().cash;
        long shownBefore = shownCash();

        driver.click("Hot_watchAds");
        assertEquals("3 left today", driver.text("AdWindow_tvTimes"));
        driver.click("AdWindow_llWatch");
        assertTrue(driver.current() instanceof WatchADActivity);
        // 16 s on the app's clock lets the ad run out; the settle then waits up to 20 s of real
        // time for Home to come back.
        driver.advance(16000);
        driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000);

        assertEquals(HomeActivity.class, driver.current().getClass());
        long granted = me().cash - serverBefore;
        assertTrue(granted > 0);
        assertEquals(shownBefore + granted, shownCash());
        assertEquals(1, me().adCount);
    }

    @Test
    public void adMobWhenTheConfigSaysSoThenTheDailyLimitMessage() throws Exception {
        HostServer.start().socket().videoType(1);
        driver = Journeys.launchSignedIn("admobviewer");
        long shownBefore = shownCash();

        driver.click("Hot_watchAds");
        driver.click("AdWindow_llWatch");
        driver.advance(2000);

        assertEquals(HomeActivity.class, driver.current().getClass());
        // The account is new, so its gain is measured from the seed's starting cash for new users:
        // a seed of 100 and a server balance of 150 give granted 50.
        long granted = me().cash - HostServer.start().state().seed.getAsJsonObject("newUser").get("cash").getAsLong();
        assertTrue(granted > 0);
        assertEquals(shownBefore + granted, shownCash());

        // Today's watches are used up elsewhere: this watch earns nothing, and the next try is refused.
        me().adCount = HostServer.start().state().seed.getAsJsonObject("adVideos").get("dailyLimit").getAsInt();
        driver.click("Hot_watchAds");
        driver.click("AdWindow_llWatch");
        driver.advance(2000);
        assertEquals(shownBefore + granted, shownCash());
        driver.click("Hot_watchAds");
        driver.click("AdWindow_llWatch");
        // The refused try leaves Home current, and its toast is the newest one.
        assertEquals(driver.app().getString(R.string.watch_max_count), Toasts.takeLatest());
        assertTrue(driver.current() instanceof HomeActivity);
    }
}
