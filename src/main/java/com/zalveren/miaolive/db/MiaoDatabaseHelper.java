/*
 * Creates and versions the SQLite file miao.db that AppDatabase reads and writes. On first
 * creation it builds six tables: login, chat_list, chat_content, black_list, system_message, and
 * an FTS3 city table filled from a string-array resource for search suggestions. On upgrade it
 * adds tables according to the old version number, using the same statements as onCreate.
 */
package com.zalveren.miaolive.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mg.com.mlive.mliveapp.R;

public class MiaoDatabaseHelper extends SQLiteOpenHelper {


    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "miao.db";
    /**
     * Kept so that insertCities can read the city resource during both onCreate and onUpgrade.
     */
    private final Context context;

    public MiaoDatabaseHelper(Context context) {
        // Passing the version makes the platform call onCreate for a new file and onUpgrade when
        // an existing file has a lower version.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Puts the cities of R.array.cities ("name, region") in the city table.
     */
    private void insertCities(SQLiteDatabase db) {
        // Each entry must contain one ", " separator so that split yields the two bind values;
        // "Lyon, France" becomes suggest_text_1 Lyon and suggest_text_2 France.
        for (String city : context.getResources().getStringArray(R.array.cities)) {
            db.execSQL("INSERT INTO city (suggest_text_1, suggest_text_2) VALUES (?, ?)", city.split(", "));
        }
    }

    /**
     * Runs once, for a new database file; each statement is built in the shared StringBuilder,
     * executed, and then cleared with setLength(0) so the next table's SQL does not append to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append(" CREATE TABLE IF NOT EXISTS login (").append("id integer primary key autoincrement, ")
                .append(" uid text not null, ").append(" password text not null, ").append(" idx integer not null, ")
                .append(" type integer not null, time integer not null");
        sb.append(" ); ");
        db.execSQL(sb.toString());
        sb.setLength(0);

        // from_id is the primary key, so chat_list keeps one row per peer and AppDatabase's
        // replace writes overwrite it.
        sb.append(" CREATE TABLE IF NOT EXISTS chat_list (").append("from_id integer primary key, ")
                .append(" from_name text not null, ").append(" from_head text not null, ")
                .append(" from_sex integer not null, ").append(" from_level integer not null,")
                .append(" user_id integer not null")
                .append(", content text not null, time integer not null, unread integer not null");
        sb.append("); ");
        db.execSQL(sb.toString());
        sb.setLength(0);

        sb.append(" CREATE TABLE IF NOT EXISTS chat_content (").append("from_id integer not null, ")
                .append(" from_name text, ").append(" from_head text, ").append(" from_sex integer, ")
                .append(" from_level integer, ").append("to_id integer not null, ").append(" to_name text, ")
                .append(" to_head text, ").append(" to_sex integer, ").append(" to_level integer, ")
                .append("content text not null, is_read integer, time integer not null ");
        sb.append("); ");
        db.execSQL(sb.toString());
        sb.setLength(0);

        // FTS3 virtual table whose implicit rowid serves as the suggestion id; it is seeded with
        // cities as soon as it exists.
        sb.append("CREATE VIRTUAL TABLE city USING fts3 (").append(" suggest_text_1 ,").append(" suggest_text_2 ");
        sb.append("); ");
        db.execSQL(sb.toString());
        sb.setLength(0);
        insertCities(db);

        sb.append(" CREATE TABLE IF NOT EXISTS black_list (").append("id integer primary key autoincrement, ")
                .append(" useridx integer not null, ").append("blackidx integer not null, ")
                .append("name text not null, ").append(" head text not null, ").append(" time integer not null");
        sb.append(" ); ");
        db.execSQL(sb.toString());
        sb.setLength(0);

        sb.append(" CREATE TABLE IF NOT EXISTS system_message (").append("id integer primary key autoincrement, ")
                .append(" idx integer not null, ").append("contentType integer not null, ")
                .append("time text not null, ").append("content text, ").append(" url text , ")
                .append(" roomId integer , ").append(" serverId integer , ").append(" userIdx integer , ")
                .append(" insertTime long");
        sb.append(" ); ");
        db.execSQL(sb.toString());
    }

    /**
     * The checks are separate ifs, not else-ifs, so an old database passes through every branch
     * that applies: version 1 gets city and black_list from the first block and system_message
     * from the last, version 2 gets black_list and system_message, and version 3 gets only
     * system_message.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder sb = new StringBuilder();
        if (oldVersion == 1) {
            sb.append("CREATE VIRTUAL TABLE city USING fts3 (").append(" suggest_text_1 ,").append(" suggest_text_2 ");
            sb.append("); ");
            db.execSQL(sb.toString());
            sb.setLength(0);
            insertCities(db);
            // Version 1 needs black_list here as well, because the version 2 block below only runs
            // when oldVersion is exactly 2.
            sb.append(" CREATE TABLE IF NOT EXISTS black_list (").append("id integer primary key autoincrement, ")
                    .append(" useridx integer not null, ").append("blackidx integer not null, ")
                    .append("name text not null, ").append(" head text not null, ").append(" time integer not null");
            sb.append(" ); ");
            db.execSQL(sb.toString());
            sb.setLength(0);
        }
        if (oldVersion == 2) {
            sb.append(" CREATE TABLE IF NOT EXISTS black_list (").append("id integer primary key autoincrement, ")
                    .append(" useridx integer not null, ").append("blackidx integer not null, ")
                    .append("name text not null, ").append(" head text not null, ").append(" time integer not null");
            sb.append(" ); ");
            db.execSQL(sb.toString());
            sb.setLength(0);
        }
        // Every version before 4 lacks the system_message table
        if (oldVersion <= 3) {
            sb.append(" CREATE TABLE IF NOT EXISTS system_message (").append("id integer primary key autoincrement, ")
                    .append(" idx integer not null, ").append("contentType integer not null, ")
                    .append("time text not null, ").append("content text, ").append(" url text , ")
                    .append(" roomId integer , ").append(" serverId integer , ").append(" userIdx integer , ")
                    .append(" insertTime long");
            sb.append(" ); ");
            db.execSQL(sb.toString());
        }
    }
}
