/*
 * Serves read-only search data to the Android search framework. A static UriMatcher maps a list
 * path, a numeric item path and two search-suggestion paths to integer codes, and both getType and
 * query switch on those codes. List and suggestion queries lower-case the first selection argument
 * and ask the app database for rows in four fixed suggestion columns. Item queries hand the whole
 * URI to the database with an id-and-text projection, and every write method throws.
 */
package com.zalveren.miaolive.ui.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zalveren.miaolive.db.AppDatabase;

public class SearchContentProvider extends ContentProvider {

    /**
     * Built once in the static block, so every instance and every call shares the same matcher.
     */
    private static UriMatcher uriMatcher;

    static {
        uriMatcher = createUriMatcher();
    }

    @Override
    public boolean onCreate() {

        // Returns true without setting anything up; the database instance is fetched on each query
        // instead.
        return true;
    }

    private static final int SEARCH_SUGGESTIONS = 2;
    private static final int QUERY = 0;
    private static final int GET_DETAIL = 1;

    /**
     * Registers four patterns under one authority. The "#" wildcard matches only a numeric
     * segment, so "city/42" maps to GET_DETAIL while "city/abc" maps to NO_MATCH. The bare
     * suggestion path and the one with a trailing segment both map to SEARCH_SUGGESTIONS.
     */
    private static UriMatcher createUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("mg.com.mlive.mliveapp.SearchContentProvider", "city", QUERY);
        matcher.addURI("mg.com.mlive.mliveapp.SearchContentProvider", "city/#", GET_DETAIL);
        matcher.addURI("mg.com.mlive.mliveapp.SearchContentProvider", SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGESTIONS);
        matcher.addURI("mg.com.mlive.mliveapp.SearchContentProvider", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGESTIONS);
        return matcher;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        // Follows the dir/item MIME convention: the list path gives a dir type and a numeric id
        // gives an item type. Suggestion URIs and unmatched URIs get null.
        switch (uriMatcher.match(uri)) {
            case QUERY:
                return "vnd.android.cursor.dir/city";
            case GET_DETAIL:
                return "vnd.android.cursor.item/city";
            default:
                return null;
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // QUERY falls through to SEARCH_SUGGESTIONS, so both run the same keyword lookup.
        switch (uriMatcher.match(uri)) {
            case QUERY:
            case SEARCH_SUGGESTIONS:
                //获取搜索查询的关键词
                String query = selectionArgs[0];
                // The database receives the lower-cased keyword, so typing "Paris" or "paris"
                // sends the same string.
                query = query.toLowerCase();

                // The caller's projection is ignored here. These are the SearchManager suggestion
                // keys the search UI reads for each row's text, intent data id and icon.
                String[] columns = new String[]{"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, SearchManager.SUGGEST_COLUMN_ICON_1};
                return AppDatabase.getInstance(getContext()).searchSuggestions(query, columns);

            case GET_DETAIL:
                // Detail queries replace whatever projection the caller passed with only the id
                // and first text column.
                projection = new String[]{"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
                return AppDatabase.getInstance(getContext()).getSuggestionByUri(uri, projection);
            default:
                return null;
        }
    }
}
