package com.zalveren.miaolive.host;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SplashActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import mg.com.mlive.mliveapp.R;

/** Steps many tests share, taken through the screens as a person would. */
public final class Journeys {

    private Journeys() {
    }

    /** Starts the stand-in server and the app from its launcher. */
    public static AppDriver launch() throws IOException {
        HostServer.start();
        forgetEarlierLogin();
        AppDriver driver = new AppDriver();
        Gallery.install(driver.app());
        driver.start(SplashActivity.class, launcherIntent());
        return driver;
    }

    /**
     * A launch is a new process: what the app's singletons remember from an earlier test in this
     * JVM is gone (else LoginManager would skip the next login and keep the old user, screens an
     * earlier run of the same test left open would still get the event bus's events,
     * AppDatabase would read the earlier test's files, and a first tap within a second of the
     * earlier test's last one would be dropped as a double tap).
     */
    private static void forgetEarlierLogin() {
        try {
            set(LoginManager.class, null, "instance", null);
            set(EventBus.class, null, "defaultInstance", null);
            set(UserSession.class, UserSession.getInstance(), "user", null);
            set(AppDatabase.class, null, "instance", null);
            set(com.zalveren.miaolive.util.ClickThrottle.class, null, "lastClickTime", 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * From the login screen: the app-account button, then register; the app logs the new account in.
     * A test run again in the same JVM registers its name afresh: the server forgets which of its
     * accounts had that name (the earlier run's account stays under its number).
     */
    public static void register(AppDriver driver, String name, String password) throws IOException {
        ServerState state = HostServer.start().state();
        synchronized (state) {
            state.accountByName.remove(name.toLowerCase(Locale.ROOT));
        }
        driver.click("Login_ivMLive");
        driver.click("LoginMLive_tvRegister");
        driver.type("RegisterMLive_etUserName", name);
        driver.type("RegisterMLive_etPassword", password);
        driver.type("RegisterMLive_etSecondPassword", password);
        driver.type("RegisterMLive_etEmail", name + "@example.com");
        driver.click("RegisterMLive_tvGoRegister");
        // The login that follows may take longer than one settle on a busy machine.
        driver.settleUntil(() -> driver.current() instanceof com.zalveren.miaolive.ui.activity.HomeActivity, 20000);
    }

    /** From the login screen: log in with an app account. */
    public static void logIn(AppDriver driver, String name, String password) {
        driver.click("Login_ivMLive");
        driver.type("LoginMLive_etUserName", name);
        driver.type("LoginMLive_etPassword", password);
        driver.click("LoginMLive_tvGoLogin");
    }

    /** A new account, registered and logged in: the app is on Home afterwards. */
    public static AppDriver launchSignedIn(String name) throws IOException {
        AppDriver driver = launch();
        register(driver, name, "secret12");
        return driver;
    }

    /** Closes every screen and starts the app from a tapped push, whose data (key "json") the launcher gets. */
    public static void restartFromPush(AppDriver driver, String json) {
        driver.finishAll();
        driver.start(SplashActivity.class, launcherIntent().putExtra("json", json));
    }

    /** Closes every screen and starts the app again from its launcher, as a second start. */
    public static void restart(AppDriver driver) {
        driver.finishAll();
        driver.start(SplashActivity.class, launcherIntent());
    }

    /** From Home: taps the anchor's cover in the hot list; the app is in that anchor's room afterwards. */
    public static RoomActivity enterRoom(AppDriver driver, String nickname) {
        RecyclerView list = (RecyclerView) driver.need("hot_content_list");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.tv_nickname);
            if (name != null && nickname.contentEquals(name.getText())) {
                driver.clickInItem("hot_content_list", i, "sd_anchor_cover");
                if (!(driver.current() instanceof RoomActivity)) {
                    throw new AssertionError(String.valueOf(driver.current()));
                }
                return (RoomActivity) driver.current();
            }
        }
        throw new AssertionError(nickname + " is not in the hot list");
    }
}
