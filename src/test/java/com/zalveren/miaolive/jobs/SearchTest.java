/*
 * Drives the search screen end to end under Robolectric against the host server: user search with
 * a no-result fallback, paged results and a keyword history, city search that opens an anchor's
 * room, and the suggestion content provider, queried both directly and through a shown SearchView.
 * Each UI test signs in a named account with Journeys, reaches search from the Home search icon
 * and keeps its AppDriver in the shared field, so the @After hook can finish every screen left
 * open. The private search helper requires SearchActivity to be current, so it runs only after the
 * search icon, and for cities the city tab, were clicked.
 */
package com.zalveren.miaolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.host.AppDriver;
import com.zalveren.miaolive.host.HostServer;
import com.zalveren.miaolive.host.Journeys;
import com.zalveren.miaolive.host.server.ServerState;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SearchActivity;
import com.zalveren.miaolive.ui.activity.UserCenterActivity;

import mg.com.mlive.mliveapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Search: users with paging and history, cities, and the suggestion provider. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Account idx that the first Taipei result must open a room for; the test relies on the server
     * seed to give Lina this idx.
     */
    private static final int LINA = 10000101;

    private AppDriver driver;

    @After
    public void closeScreens() {
        // Finishing every activity closes whatever the test left open; the null check covers the
        // provider test, which never launches anything.
        if (driver != null) {
            driver.finishAll();
        }
    }

    @Test
    public void searchUsersPagesKeepsHistoryAndOpensTheirPage() throws Exception {
        // The twelve accounts are added to the server state before the sign-in, so the search that
        // follows can find them.
        ServerState state = HostServer.start().state();
        int first = 0;
        // Twelve matching accounts, named Fan 0 to Fan 11, so a count of 12 after scrolling shows
        // that paging reached every one of them.
        for (int i = 0; i < 12; i++) {
            int idx = state.newAccount("seek.fan" + i, 10, "Fan " + i).idx;
            // Keeps only the idx of Fan 0, the account that the first result is expected to open.
            first = i == 0 ? idx : first;
        }
        driver = Journeys.launchSignedIn("seeker");
        driver.click("HomeFragment_ivSearch");

        // A name nobody has: the app says so and recommends live anchors instead.
        search("nobody-has-this");
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.lb_search_no_result)));
        RecyclerView recommended = (RecyclerView) driver.need("recommend_list");
        // The recommendation list holds four entries, matching the live anchors the server seeds.
        assertEquals(4, recommended.getAdapter().getItemCount());

        search("Fan");
        RecyclerView results = (RecyclerView) driver.need("content_list");
        // Scrolling to the end loads the further pages; the count of 12 below depends on it.
        driver.scrollToEnd("content_list");
        assertEquals(12, results.getAdapter().getItemCount());
        driver.clickItem("content_list", 0);
        assertTrue(driver.current() instanceof UserCenterActivity);
        // The user page receives the picked account through the videoUserIdx extra.
        assertEquals(first, driver.current().getIntent().getIntExtra("videoUserIdx", 0));
        // Two backs: out of the user page, then out of the search screen, back to Home.
        driver.back();
        driver.back();

        // The next search screen offers the keyword again; only searches that found someone count.
        driver.click("HomeFragment_ivSearch");
        assertTrue(driver.shownText().contains("Fan"));
        // The search that found nobody must not be kept in the history.
        assertTrue(!driver.shownText().contains("nobody-has-this"));
        // Tapping a history entry fills the field and searches again at once.
        driver.clickText("Fan");
        assertEquals("Fan", driver.text("search_src_text"));
        // At least 10 rather than 12: the repeated search shows only its first load, with no
        // scrolling.
        assertTrue(((RecyclerView) driver.need("content_list")).getAdapter().getItemCount() >= 10);
    }

    @Test
    public void searchByCityOpensTheAnchorsRoom() throws Exception {
        driver = Journeys.launchSignedIn("traveller");
        driver.click("HomeFragment_ivSearch");
        // Switches the search screen to city mode before any typing.
        driver.click("city");

        search("Atlantis");
        assertTrue(driver.shownText().contains(driver.app().getString(R.string.lb_search_no_result)));

        // Back leaves search; reopening it shows the hot city list again.
        driver.back();
        driver.click("HomeFragment_ivSearch");
        driver.click("city");
        // A hot city searches at once.
        driver.clickText("Taipei");
        // City results arrive in result_list, not in content_list as user results do.
        RecyclerView results = (RecyclerView) driver.need("result_list");
        // Lina and Yuna are in Taipei.
        assertEquals(2, results.getAdapter().getItemCount());
        driver.clickItem("result_list", 0);
        // The message names the current activity, so a failure shows which screen opened instead
        // of the room.
        assertTrue(String.valueOf(driver.current()), driver.current() instanceof RoomActivity);
        // The room screen receives the anchor as a Parcelable under the enter_room extra.
        Anchor anchor = driver.current().getIntent().getParcelableExtra("enter_room");
        assertEquals(LINA, anchor.getUserIdx());
    }

    @Test
    public void suggestionProviderAnswersFromItsCityTable() {
        // Uses the application's resolver with no activity launched, so driver stays null in this
        // test.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The suggestion URI that the platform's search framework queries: the provider authority
        // plus SearchManager's query path.
        Uri suggest = Uri.parse("content://mg.com.mlive.mliveapp.SearchContentProvider/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        // No city matches: no suggestion.
        assertNull(resolver.query(suggest, null, " ?", new String[]{"kyoto"}, null));
        // The selection is " ?" with the typed text as its argument; upper-case TAI still finds
        // mixed-case names, so the provider's match ignores case.
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(suggest, "TAI"), null, " ?", new String[]{"TAI"}, null)) {
            // The cities the app ships: Taipei, New Taipei, Taichung, Tainan, Taitung.
            assertEquals(5, cursor.getCount());
            // Reads the first row without calling moveToFirst, so the provider must return the
            // cursor already positioned on it.
            String id = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
            // Column 1 holds the city name, and Taipei is expected as the first row.
            assertEquals("Taipei", cursor.getString(1));
            // A tapped suggestion comes back as city/<id>.
            try (Cursor one = resolver.query(Uri.parse("content://mg.com.mlive.mliveapp.SearchContentProvider/city/" + id),
                    null, null, null, null)) {
                // The single-city cursor is also read without moving it, so it too must come back
                // already positioned.
                assertEquals("Taipei", one.getString(1));
            }
        }
        // A single-city URI reports the item MIME type of the city table.
        assertEquals("vnd.android.cursor.item/city",
                resolver.getType(Uri.parse("content://mg.com.mlive.mliveapp.SearchContentProvider/city/1")));
    }

    // Windows are shown, as in the session: only a shown search view asks for suggestions.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typingACitySuggestsItsNameAndAPickedOneListsItsAnchors() throws Exception {
        driver = Journeys.launchSignedIn("wanderer");
        driver.click("HomeFragment_ivSearch");
        driver.click("city");
        // The SearchView is taken from the activity only to read its suggestions adapter for the
        // count below.
        SearchView searchView = ((SearchActivity) driver.current()).getSearchView();
        AutoCompleteTextView field = (AutoCompleteTextView) driver.need("search_src_text");

        // Typing without submitting: suggestions come from the provider as the text changes.
        driver.type("search_src_text", "Tai");
        // Taipei, New Taipei, Taichung, Tainan and Taitung drop down under the field.
        assertTrue(driver.settleUntil(() -> field.isPopupShowing(), 20000));
        assertEquals(5, searchView.getSuggestionsAdapter().getCount());
        // A name no city has: the drop-down closes.
        driver.type("search_src_text", "Atlantis");
        assertTrue(driver.settleUntil(() -> !field.isPopupShowing(), 20000));

        // Typing Tai again reopens the drop-down, which the click on Taipei needs.
        driver.type("search_src_text", "Tai");
        assertTrue(driver.settleUntil(() -> field.isPopupShowing(), 20000));
        // Clicks the Taipei row in the drop-down, not a hot-city entry.
        driver.clickText("Taipei");
        // The picked city is searched: Lina and Yuna are in Taipei.
        assertTrue(driver.settleUntil(() -> driver.find("result_list") != null, 20000));
        assertEquals(2, ((RecyclerView) driver.need("result_list")).getAdapter().getItemCount());
        // The picked suggestion's name is put into the search field.
        assertEquals("Taipei", driver.text("search_src_text"));
    }

    /**
     * Types the words into the SearchView's text field and submits them; checking for
     * SearchActivity first makes a wrong screen fail here rather than at the type call.
     */
    private void search(String words) {
        assertTrue(driver.current() instanceof SearchActivity);
        driver.type("search_src_text", words);
        driver.submit("search_src_text");
    }
}
