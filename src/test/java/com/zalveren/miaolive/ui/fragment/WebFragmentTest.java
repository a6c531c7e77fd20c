/*
 * Exercises WebFragment hosted in a FragmentActivity: the JavaScript bridge's share call, and the
 * WebViewClient's handling of links with a non-web scheme. Before each test, showPage signs in
 * user 7. It adds a fragment with the web_ad type, a URL and a title into the activity's content
 * view, and keeps its R.id.web WebView. Robolectric's shadow of that WebView exposes the bridge
 * registered under the name "android" and the installed WebViewClient. The tests call both
 * directly without loading any page.
 */
package com.zalveren.miaolive.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.zalveren.miaolive.manager.TestSessions;

import java.util.concurrent.atomic.AtomicReference;

import mg.com.mlive.mliveapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebFragmentTest {

    /**
     * The application whose shadow records the started activities and the popup windows the tests
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private WebView web;

    @Before
    public void showPage() {
        TestSessions.signIn(7, "https://img.example/7.png");
        Bundle args = new Bundle();
        args.putString("web_type", "web_ad");
        args.putString("web_url", "https://events.example/page");
        args.putString("web_title", "Summer contest");
        WebFragment page = new WebFragment();
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's view and its WebView
        // exist when findViewById runs on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        web = host.findViewById(R.id.web);
        assertNotNull(web);
    }

    @Test
    public void sharingFromThePagesScriptShowsTheShareSheet() throws Exception {
        // The cast fails if the object registered under the name android is not the fragment's
        // JsInterface.
        WebFragment.JsInterface bridge = (WebFragment.JsInterface) shadowOf(web).getJavascriptInterface("android");
        // The page's script calls the bridge on the web view's own thread, not the main one.
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // Any throwable from the bridge is stored and checked on the test thread. An exception
        // left on the other thread would not fail the test by itself.
        Thread script = new Thread(() -> {
            try {
                bridge.share();
            } catch (Throwable t) {
                failed.set(t);
            }
        }, "JavaBridge");
        script.start();
        script.join();
        // The captured throwable's text is the assertion message, so a failure shows its cause.
        assertNull(String.valueOf(failed.get()), failed.get());

        // The sheet is looked for only after the main looper has run its queued work, so anything
        // handed over from the background thread completes here.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.getContentView().findViewById(R.id.linearLayout_copyLink));
    }

    @Test
    public void aLinkNoInstalledAppOpensLeavesThePageInPlace() {
        // With checkActivities on, Robolectric makes startActivity throw ActivityNotFoundException
        // when no activity resolves the intent. The test expects the link still to be reported as
        // handled, and no activity to be recorded.
        shadowOf(app).checkActivities(true);
        String link = "market://details?id=com.example.none";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLinkOfAnotherSchemeIsHandedToTheSystem() {
        // Without checkActivities, Robolectric records the intent even though nothing resolves it.
        // This lets the test inspect the VIEW intent carrying the link.
        String link = "market://details?id=com.example.game";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
    }
}
