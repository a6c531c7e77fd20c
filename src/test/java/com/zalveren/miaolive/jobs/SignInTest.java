/*
 * Checks that each third-party sign-in button on the login screen ends on Home with a server
 * account of the matching platform type, and that cancelled attempts stay on the login screen.
 * signInReachesHome clicks a button, waits for Home, then finds the server account of the user now
 * held in UserSession and checks its name prefix and accountType. The Facebook and WeChat SDK
 * classes take static cancel switches that the last test sets; @After clears both before finishing
 * the screens, so a cancel set by one test does not carry into the next.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.login.LoginManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.Toasts;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.login.LoginActivity;
import com.zalveren.miaolive.login.LoginType;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.ui.activity.HomeActivity;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Platform sign-ins: each SDK's stand-in, the login page, the socket, Home. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private AppDriver driver;

    @After
    public void closeScreens() {
        // The cancel switches are static and outlive the test, so they are reset here even if it
        // failed.
        LoginManager.setCancelSignIn(false);
        WXAPIFactory.setCancelRequests(false);
        if (driver != null) {
            driver.finishAll();
        }
    }

    /** Signs in with the button and checks Home and the account the server made for the platform. */
    private void signInReachesHome(String button, String prefix, int accountType) throws Exception {
        driver.click(button);
        // The login that follows may take longer than one settle on a busy machine.
        driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000);

        assertEquals(HomeActivity.class, driver.current().getClass());
        // The idx comes from the app's session, so the check is on the account the app actually
        // signed into.
        ServerState.Account account = HostServer.start().state().account(UserSession.getInstance().getUser().getIdx());
        // The name's prefix marks the platform; the name is the message shown on failure.
        assertTrue(account.name, account.name.startsWith(prefix));
        assertEquals(accountType, account.accountType);
    }

    @Test
    public void facebook() throws Exception {
        driver = Journeys.launch();
        signInReachesHome("Login_ivFacebook", "fb@", LoginType.FACEBOOK);
    }

    @Test
    public void googleWithFirebase() throws Exception {
        driver = Journeys.launch();
        signInReachesHome("Login_ivGoogle", "gp@", LoginType.GOOGLE_PLUS);
        // The Google flow also leaves a signed-in Firebase Auth user.
        assertTrue(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    @Test
    public void twitter() throws Exception {
        driver = Journeys.launch();
        signInReachesHome("Login_ivTwitter", "tw@", LoginType.TWITTER);
    }

    @Test
    public void lineNeedsTheLineAppThenSignsIn() throws Exception {
        driver = Journeys.launch();
        // Without the LINE app installed, the tap stays on the login screen and says so.
        driver.click("Login_ivLine");
        assertTrue(driver.current() instanceof LoginActivity);
        assertEquals(driver.app().getString(R.string.not_line), Toasts.takeLatest());

        // Registers the LINE package with the package manager so the second tap can proceed.
        driver.installApp("jp.naver.line.android");
        signInReachesHome("Login_ivLine", "ln@", LoginType.LINE);
    }

    @Test
    public void weChatAnswersThroughItsEntryScreen() throws Exception {
        driver = Journeys.launch();
        driver.click("Login_ivWeChat");
        driver.settleUntil(() -> driver.current() instanceof HomeActivity, 20000);

        // Unlike signInReachesHome, no name prefix is checked for WeChat, only the account type.
        assertEquals(HomeActivity.class, driver.current().getClass());
        ServerState.Account account = HostServer.start().state().account(UserSession.getInstance().getUser().getIdx());
        assertEquals(LoginType.WEIXIN, account.accountType);
    }

    @Test
    public void cancelledSignInsStayOnTheLoginScreen() throws Exception {
        driver = Journeys.launch();
        LoginManager.setCancelSignIn(true);
        driver.click("Login_ivFacebook");
        assertTrue(driver.current() instanceof LoginActivity);
        assertEquals("login canceled", Toasts.takeLatest());

        WXAPIFactory.setCancelRequests(true);
        driver.click("Login_ivWeChat");
        assertTrue(driver.current() instanceof LoginActivity);
        // The WeChat cancel shows two toasts, auth_cancel and then the shared "login canceled";
        // takeLatest gives only the last one, so ShadowToast finds the earlier one.
        assertTrue(ShadowToast.showedToast(driver.app().getString(R.string.auth_cancel)));
        assertEquals("login canceled", Toasts.takeLatest());
    }
}
