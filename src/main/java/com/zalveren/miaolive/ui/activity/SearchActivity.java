/*
 * Runs a search screen with two stacked fragments, one for users and one for cities, and a radio
 * button that switches between them. The isSearchUser flag set by that toggle decides which
 * fragment receives queries and whether the toolbar SearchView shows its suggestion list. During
 * setup the screen requests recommended anchors from the server. It adds coordinates and the user
 * index when fine-location permission is held and a fix is available, then hands the decrypted
 * list to both fragments. Search intents, both the one that started the activity and later ones
 * from onNewIntent, go through handleIntent.
 */
package com.zalveren.miaolive.ui.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.RadioButton;
import android.widget.SearchView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.model.CityAnchor;
import com.zalveren.miaolive.third.permission.EasyPermission;
import com.zalveren.miaolive.ui.fragment.SearchCityFragment;
import com.zalveren.miaolive.ui.fragment.SearchUserFragment;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.LocationTracker;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SearchActivity extends BaseActivity {
    private SearchCityFragment searchcityFragment;
    private SearchUserFragment searchUserFragment;
    private FragmentManager fragmentManager;
    /**
     * Latest recommended list parsed from the server reply; the same list instance is passed to
     * both fragments.
     */
    private List<CityAnchor> cityAnchors;


    /**
     * The adapter the SearchView built from the searchable configuration, kept so it can be
     * detached in user mode and reattached in city mode.
     */
    private CursorAdapter suggestionsAdapter;

    private SearchView searchView;


    /**
     * Starts true to match the user fragment being the one shown first.
     */
    private boolean isSearchUser = true;

    @Override
    public void initContent() {
        setContentView(R.layout.activity_search);
        RadioButton rbUser = findViewById(R.id.user);
        fragmentManager = getSupportFragmentManager();
        // Fragments are looked up by tag so that after recreation the manager's restored instances
        // are reused. Only when either one is missing are two new ones added, with the city
        // fragment hidden.
        searchcityFragment = (SearchCityFragment) fragmentManager.findFragmentByTag("city");
        searchUserFragment = (SearchUserFragment) fragmentManager.findFragmentByTag("user");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (searchUserFragment == null || searchcityFragment == null) {
            searchcityFragment = new SearchCityFragment();
            searchUserFragment = new SearchUserFragment();
            fragmentTransaction.add(R.id.content, searchUserFragment, "user");
            fragmentTransaction.add(R.id.content, searchcityFragment, "city");
            fragmentTransaction.hide(searchcityFragment);
        }
        fragmentTransaction.commit();
        // searchView is assigned in onCreateOptionsMenu, so this listener needs the menu to exist
        // before the radio button changes state.
        rbUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (isChecked) {
                    isSearchUser = true;
                    transaction.show(searchUserFragment);
                    transaction.hide(searchcityFragment);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    transaction.commit();
                } else {
                    isSearchUser = false;
                    transaction.show(searchcityFragment);
                    transaction.hide(searchUserFragment);
                    searchView.setQueryHint(getString(R.string.search_city_hint));
                    transaction.commit();
                }
            }
        });
        fragmentTransaction.show(searchUserFragment);

        ApiRequest request = new ApiRequest("https://api.streamhub.example/Room/GetRandomAnchor");
        request.putParam("version", "1.2.3");

        //added to get LAT and LON if permission is granted
        if (EasyPermission.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The location is read straight after startLocating; if it is null, the request goes
            // out without lat, lon and useridx.
            LocationTracker tracker = new LocationTracker(this);
            tracker.startLocating();
            Location location = tracker.getLocation();
            if (location != null) {
                request.putParam("lat", String.valueOf(location.getLatitude()));
                request.putParam("lon", String.valueOf(location.getLongitude()));
                // useridx is only sent together with coordinates, never on its own.
                request.putParam("useridx", String.valueOf(UserSession.getInstance().getUser().getIdx()));
            }
        }

        HttpUtil.send(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String result) {
                // Only code 100 is used. The body is Base64 AES ciphertext that is decrypted
                // before JSON parsing. A null or empty plaintext leaves both fragments' lists
                // untouched.
                if (code == 100) {
                    String decryptBase64 = AesCipher.decryptBase64(result, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                    if (decryptBase64 != null && !"".equals(decryptBase64)) {
                        cityAnchors = JsonUtils.fromJsonList(decryptBase64, CityAnchor[].class);
                        searchUserFragment.setRecommendList(cityAnchors);
                        searchcityFragment.setRecommendList(cityAnchors);
                    }
                }
            }
        });

        // At this point isSearchUser is still true, so a launching search query always goes to the
        // user fragment.
        handleIntent(getIntent());
    }

    @Override
    public boolean useToolbar() {
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem menuItem = menu.findItem(R.id.search);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // This is where the searchView field is set; the radio listener, handleIntent and
        // getSearchView all read it afterwards.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Opens the search field already expanded instead of as a collapsed icon.
        searchView.onActionViewExpanded();
        suggestionsAdapter = searchView.getSuggestionsAdapter();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false keeps the SearchView's default submit, which with searchable
                // info set sends an ACTION_SEARCH intent back to this activity.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Re-applied on every keystroke, so switching modes takes effect on the next typed
                // character: user mode shows no suggestions and city mode restores the saved
                // adapter.
                if (isSearchUser) {
                    searchView.setSuggestionsAdapter(null);
                } else {
                    searchView.setSuggestionsAdapter(suggestionsAdapter);
                }
                return true;
            }

        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents delivered to this running instance are routed the same way as the
        // launching one.
        handleIntent(intent);
    }

    /**
     * Handle search intent.
     *
     * @param intent Intent
     */
    private void handleIntent(Intent intent) {
        // ACTION_SEARCH carries the text in SearchManager.QUERY. ACTION_VIEW comes from a picked
        // suggestion: its data URI is queried, column 1 is taken as the name, and setQuery with
        // submit true turns it into a normal search.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (isSearchUser) {
                searchUserFragment.search(query);
            } else {
                searchcityFragment.search(query);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(intent.getData(), null, null, null, null);
            String name = cursor.getString(1);
            cursor.close();
            searchView.setQuery(name, true);
        }
    }

    /**
     * Gives the fragments access to the toolbar search field; it returns null until the options
     * menu has been created.
     */
    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    public String getTitleText() {
        // The toolbar shows no title text, only the search view.
        return "";
    }
}
