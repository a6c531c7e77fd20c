/*
 * Checks MiaoDatabaseHelper's upgrade path. For each older schema version from 1 to 3, a new
 * database is created, the tables that version lacked are dropped and the stored version is set
 * back. Reopening must then run the upgrade and end with all six tables.
 */
package com.zalveren.miaolive.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MiaoDatabaseHelperTest {

    /**
     * Lists which of the six expected tables exist, sorted by name, so the result can be compared
     * with a fixed list.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in "
                + "('login','chat_list','chat_content','city','black_list','system_message') order by name", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void upgradingFromEachOlderVersionAddsTheTablesItLacked() {
        List<String> all = Arrays.asList("black_list", "chat_content", "chat_list", "city", "login", "system_message");
        // Tables each older version did not have yet.
        String[][] lacked = {{"city", "black_list", "system_message"}, {"black_list", "system_message"}, {"system_message"}};
        for (int version = 1; version <= 3; version++) {
            // Deleting the file makes the helper create the full current schema, the starting
            // point checked on the next line.
            RuntimeEnvironment.getApplication().deleteDatabase("miao.db");
            SQLiteDatabase db = new MiaoDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
            assertEquals(all, tables(db));
            for (String table : lacked[version - 1]) {
                db.execSQL("drop table " + table);
            }
            // setVersion writes the file's version, so the next helper opens it as this older
            // version and upgrades it. For version 2, black_list and system_message are dropped
            // and must come back.
            db.setVersion(version);
            db.close();

            db = new MiaoDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
            // The message names the starting version whose upgrade failed.
            assertEquals("from version " + version, all, tables(db));
            db.close();
        }
    }
}
