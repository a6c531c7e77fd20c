package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import com.google.gson.JsonObject;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.CrashHandler;
import com.zalveren.miaolive.util.FileUtils;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Crash reports and statistics: what reaches the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CrashStatsTest {

    private AppDriver driver;

    /** The device has its external storage mounted when the app sets its crash log folder up. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeScreens() {
        if (driver != null) {
            driver.finishAll();
        }
    }

    /** The server's reports of that kind about the current user, oldest first. */
    private static List<JsonObject> reports(String kind) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        // The server's threads append to reports, so the list is read while holding the state's
        // lock. A report counts only if its kind matches in any letter case and its params carry
        // the current user's idx; reports without a useridx are skipped.
        synchronized (HostServer.start().state()) {
            for (JsonObject r : HostServer.start().state().reports) {
                JsonObject params = r.getAsJsonObject("params");
                if (r.get("kind").getAsString().equalsIgnoreCase(kind)
                        && params.has("useridx") && params.get("useridx").getAsString().equals(idx())) {
                    found.add(r.getAsJsonObject("params"));
                }
            }
        }
        return found;
    }

    private static String idx() {
        return String.valueOf(UserSession.getInstance().getUser().getIdx());
    }

    @Test
    public void aCrashIsPostedAndWrittenAndTheAppCloses() throws Exception {
        driver = Journeys.launchSignedIn("crasher");
        // Calling the installed default handler directly on the test thread runs the crash path
        // without a thread actually dying; settle then lets the posting and the toast finish.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom in the list"));
        driver.settle();

        assertEquals(driver.app().getString(R.string.crash_tip), Toasts.takeLatest());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(driver.current());
        List<JsonObject> posted = reports("crashlog");
        assertEquals(1, posted.size());
        assertEquals(idx(), posted.get(0).get("useridx").getAsString());
        assertTrue(posted.get(0).get("reason").getAsString().contains("boom in the list"));

        // Exactly one file starting with crash- must be in the cache's crash folder. Read as
        // UTF-8, its contents must equal the posted reason.
        File[] logs = FileUtils.getCacheDirectory(driver.app(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-"));
        assertEquals(posted.get(0).get("reason").getAsString(),
                new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void deviceInfoOnceAnAdClickAndTheMinutesOnline() throws Exception {
        driver = Journeys.launchSignedIn("counted");
        List<JsonObject> device = reports("framerate");
        assertEquals(1, device.size());
        assertEquals(idx(), device.get(0).get("useridx").getAsString());
        assertFalse(device.get(0).get("deviceId").getAsString().isEmpty());
        assertEquals("0", device.get(0).get("liveLagType").getAsString());

        // Tapping the ad_big_logo view in the hot list's item at position 2 must post exactly one
        // click_statis report, with idx 11 and the user's idx.
        driver.clickInItem("hot_content_list", 2, "ad_big_logo");
        List<JsonObject> clicks = reports("click_statis");
        assertEquals(1, clicks.size());
        assertEquals("11", clicks.get(0).get("idx").getAsString());
        assertEquals(idx(), clicks.get(0).get("useridx").getAsString());

        // A second start uploads no device info; leaving the app after a minute reports the time.
        Journeys.restart(driver);
        assertEquals(1, reports("framerate").size());
        // 61 s on the app's clock is just over one minute, so leaving the app must report at least
        // 1 minute online.
        driver.advance(61000);
        driver.finishAll();
        List<JsonObject> online = reports("onlinetime");
        assertFalse(online.isEmpty());
        int minutes = online.get(online.size() - 1).get("onlinetime").getAsInt();
        assertTrue(minutes >= 1);
        // The server-side onlineMinutes for the account must not fall below the minutes in the
        // last onlinetime report.
        assertTrue(HostServer.start().state().account(Integer.parseInt(idx())).onlineMinutes >= minutes);
    }
}
