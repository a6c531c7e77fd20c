/*
 * Wraps the app's SQLite database in one shared object that stores login accounts, recent-chat
 * rows, chat messages, a per-user blacklist and system messages, and that serves city search
 * suggestions. Most public methods open the shared connection through a reference count, run their
 * statements and close it again, so callers never hold the SQLiteDatabase themselves. Recent chats
 * are also kept in an in-memory list: getRecentChats loads it once, and updateChatList and
 * clearUnread then patch it alongside the table. Many methods read the idx of the user held by
 * UserSession and call getIdx on it directly, so they need a logged-in session.
 */
package com.zalveren.miaolive.db;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.MessageInfo;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppDatabase {
    /**
     * The static field holds only this object, whose helper is built from the application context,
     * so no Activity is kept alive through it.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppDatabase instance;

    /**
     * Shared handle, opened by the first openDatabase call and closed when the count drops back to
     * zero; it is only usable between an openDatabase and its matching closeDatabase.
     */
    private SQLiteDatabase database;

    /**
     * Number of callers currently between openDatabase and closeDatabase; every open must be
     * matched by exactly one close, or the handle either stays open or is closed while another
     * caller still uses it.
     */
    private int openCount = 0;

    /**
     * In-memory recent chat list, newest first; it is null until getRecentChats or setRecentChats
     * fills it, and while it is null, updateChatList and clearUnread change only the table.
     */
    private List<RoomUser> recentChats = null;

    private MiaoDatabaseHelper helper;

    /**
     * This HashMap is used to map table fields to Suggestion fields
     */
    private static HashMap<String, String> suggestProjectionMap;

    private AppDatabase(Context context) {
        helper = new MiaoDatabaseHelper(context.getApplicationContext());
    }

    /**
     * Double-checked creation under the AppDatabase.class lock, which openDatabase and
     * closeDatabase also use; the suggestion projection map is built in the same block, so it
     * exists whenever an instance does.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = new AppDatabase(context.getApplicationContext());
                    suggestProjectionMap = buildSuggestProjectionMap(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The post-increment tests the old count: only the caller that takes it from 0 to 1 opens the
     * writable database, and later callers reuse that handle.
     */
    private void openDatabase() {
        synchronized (AppDatabase.class) {
            if (openCount++ == 0) {
                database = helper.getWritableDatabase();
            }
        }
    }

    /**
     * The pre-decrement means only the caller that brings the count back to 0 closes the handle;
     * for example, two nested opens need two closes before the database actually closes.
     */
    private void closeDatabase() {
        synchronized (AppDatabase.class) {
            if (--openCount == 0) {
                database.close();
            }
        }
    }

    /**
     * Builds the projection map for search suggestion queries on the city table.
     */
    private static HashMap<String, String> buildSuggestProjectionMap(Context context) {
        HashMap<String, String> map = new HashMap<>();
        // _ID and the intent data id both come from the FTS table's implicit rowid, which
        // getSuggestionByUri later matches on.
        map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_1);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_TEXT_2);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);

        // The icon URI is emitted as a quoted string literal rather than a column, so every
        // suggestion row shows the same drawable.
        map.put(SearchManager.SUGGEST_COLUMN_ICON_1, "'" + Uri.parse("android.resource://"
                + context.getPackageName() + "/drawable/dot_search") + "' AS "
                + SearchManager.SUGGEST_COLUMN_ICON_1);
        return map;
    }


    /**
     * 保存用户账户
     *
     * @param uid      用户唯一标识
     * @param password 用户密码
     * @param idx      用户Idx
     * @param type     第三方登录类型
     * @param time     登录时间
     */
    public void saveLogin(String uid, String password, long idx, int type, long time) {
        // The row id is set to idx, so replaceOrThrow overwrites an earlier row for the same
        // account instead of adding one; saving idx 42 twice leaves one row with the later time.
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", idx);
        cv.put("uid", uid);
        cv.put("password", password);
        cv.put("idx", idx);
        cv.put("type", type);
        cv.put("time", time);
        database.replaceOrThrow("login", null, cv);
        closeDatabase();
    }

    /**
     * 删除用户
     *
     * @param id 用户id
     */
    public void deleteLogin(long id) {
        openDatabase();
        database.delete("login", "id=?", new String[]{String.valueOf(id)});
        closeDatabase();
    }

    /*
     * 获取最后一个账户
     */
    public User getLastLogin() {
        User user = null;
        openDatabase();
        // Newest login first; only the first row is read, and null is returned when the table is
        // empty.
        Cursor cursor = database.rawQuery(" select * from login order by time desc ; ", null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            int idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"));
            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            user = new User();
            user.setIdx(idx);
            user.setUid(uid);
            user.setPassword(password);
            user.setLoginType(type);
        }
        cursor.close();
        closeDatabase();
        return user;
    }


    /**
     * Records a message exchanged with the given user in both the cached list and chat_list, and
     * moves that conversation to the top; a message not sent by oneself raises its unread count by
     * one.
     */
    public void updateChatList(RoomUser user, String content, boolean isForSelf) {
        User currentUser = UserSession.getInstance().getUser();
        int userId = currentUser.getIdx();
        boolean temp = false;
        if (recentChats != null) {
            // A matching cached entry is removed, updated and reinserted at index 0; the break
            // right after the change ends the loop before the iterator touches the modified list
            // again.
            for (RoomUser lastItem : recentChats) {
                if (lastItem.getIdx() != user.getIdx()) {
                    continue;
                }
                temp = true;
                recentChats.remove(lastItem);
                lastItem.setRecentContent(content);
                lastItem.setChatTime(new Date(System.currentTimeMillis()));
                if (!isForSelf) {
                    lastItem.setUnreadCount(lastItem.getUnreadCount() + 1);
                }
                recentChats.add(0, lastItem);
                break;
            }
            // With no cached entry for this user, the passed object itself goes to the front, with
            // an unread count of 1 unless the message is one's own.
            if (!temp) {
                user.setRecentContent(content);
                user.setChatTime(new Date(System.currentTimeMillis()));
                if (!isForSelf) {
                    user.setUnreadCount(1);
                }
                recentChats.add(0, user);
            }
        }
        int unreadCount = 0;
        openDatabase();
        // The count stored in the table is the base, not the cached one; stored unread 2 becomes 3
        // for an incoming message and stays 2 for one's own, and with no row the count starts from
        // 0.
        String unreadQuery = " select unread from chat_list where from_id = " + user.getIdx() + " ; ";
        Cursor unreadCursor = database.rawQuery(unreadQuery, null);
        unreadCursor.moveToFirst();
        if (!unreadCursor.isAfterLast()) {
            unreadCount = unreadCursor.getInt(0);
        }
        unreadCursor.close();
        if (!isForSelf) {
            unreadCount++;
        }
        ContentValues cv = new ContentValues();
        cv.put("from_id", user.getIdx());
        cv.put("from_name", user.getNickname());
        // from_head is declared not null, so a missing photo is stored as an empty string.
        if (user.getPhoto() == null) {
            cv.put("from_head", "");
        } else {
            cv.put("from_head", user.getPhoto());
        }
        cv.put("from_sex", user.getSex());
        cv.put("from_level", user.getLevel());
        cv.put("content", content);
        cv.put("time", System.currentTimeMillis());
        cv.put("unread", unreadCount);
        cv.put("user_id", userId);
        // from_id is the chat_list primary key, so this replaces the single row kept for each
        // peer.
        database.replaceOrThrow("chat_list", null, cv);
        closeDatabase();
    }

    /**
     * Zeroes the unread count for one peer in the cached list, if it is loaded, and in the
     * chat_list row with that from_id.
     */
    public void clearUnread(int id) {
        if (recentChats != null) {
            for (RoomUser lastItem : recentChats) {
                if (lastItem.getIdx() == id) {
                    lastItem.setUnreadCount(0);
                    break;
                }
            }
        }
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("unread", 0);
        database.update("chat_list", cv, "from_id=?", new String[]{String.valueOf(id)});
        closeDatabase();
    }


    /**
     * Works on the table only, zeroing unread for every row owned by the current session user.
     */
    public void clearAllUnread() {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("unread", 0);
        database.update("chat_list", cv, "user_id=?", new String[]{String.valueOf(UserSession.getInstance().getUser().getIdx())});
        closeDatabase();
    }

    /**
     * Delete the recent chat with the given user.
     */

    public void deleteRecentChat(int anchorIdx) {
        openDatabase();
        database.delete("chat_list", "from_id = ?", new String[]{String.valueOf(anchorIdx)});
        closeDatabase();
    }

    /**
     * Delete chats older than 3 days.
     */
    private void deleteExpiredChats() {
        long currentTime = System.currentTimeMillis();
        // Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which fits in an int
        // before it is widened to long.
        long expireTime = 3 * 24 * 60 * 60 * 1000;
        long delTime = currentTime - expireTime;
        openDatabase();
        // Rows with a time at or before the cutoff are removed from both the conversation list and
        // the stored messages.
        database.delete("chat_list", "time<=?", new String[]{String.valueOf(delTime)});
        database.delete("chat_content", "time<=?", new String[]{String.valueOf(delTime)});
        closeDatabase();
    }

    /**
     * Once loaded, the cached list is returned as is, so the expiry cleanup and table read run
     * only on the first call, or again after setRecentChats(null).
     */
    public List<RoomUser> getRecentChats() {
        if (recentChats != null) {
            return recentChats;
        }
        deleteExpiredChats();
        int userId = 0;
        // With no session user, the query uses user_id 0.
        if (UserSession.getInstance().getUser() != null) {
            userId = UserSession.getInstance().getUser().getIdx();
        }
        openDatabase();
        String query = " select * from chat_list where user_id = " + userId + " order by time desc ; ";
        Cursor cursor = database.rawQuery(query, null);
        recentChats = new ArrayList<>();
        while (cursor.moveToNext()) {
            RoomUser user = new RoomUser();
            user.setUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
            user.setIdx(cursor.getInt(cursor.getColumnIndexOrThrow("from_id")));
            user.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("from_name")));
            user.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("from_head")));
            user.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("from_sex")));
            user.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("from_level")));
            user.setRecentContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            user.setUnreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("unread")));
            long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            user.setChatTime(new Date(time));
            user.setGrandLevel(1);
            recentChats.add(user);
        }
        cursor.close();
        closeDatabase();
        return recentChats;
    }

    /**
     * chat_content has no primary key or unique column, so each call adds a row; the stored time
     * is the save time, not a value taken from the Chat.
     */
    public void saveChat(Chat chat) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("from_id", chat.getFromUserIdx());
        cv.put("to_id", chat.getToUserIdx());
        cv.put("content", chat.getContent());
        cv.put("time", System.currentTimeMillis());
        database.replaceOrThrow("chat_content", null, cv);
        closeDatabase();
    }

    public List<Chat> getChatHistory(RoomUser sender, User receiver) {
        List<Chat> chatList = new ArrayList<>();
        openDatabase();
        // Selects both directions of the conversation between the two users, oldest first.
        String query = " select * from chat_content where (from_id = '" + sender.getIdx() + "' and to_id = '"
                + receiver.getIdx() + "') or (to_id = '" + sender.getIdx() + "' and from_id = '" + receiver.getIdx()
                + "') order by time asc";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            Chat chat = new Chat();
            chat.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            chat.setFromUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("from_id")));
            // The sender's head is not read from the table; it is taken from whichever of the two
            // passed users sent the row.
            if (chat.getFromUserIdx() == sender.getIdx()) {
                chat.setFromHead(sender.getPhoto());
            } else if (chat.getFromUserIdx() == receiver.getIdx()) {
                chat.setFromHead(receiver.getPhoto());
            }
            chat.setToUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("to_id")));
            chatList.add(chat);
        }
        cursor.close();
        closeDatabase();
        return chatList;
    }

    /**
     * Replaces the cache outright; passing null makes the next getRecentChats reload from the
     * table.
     */
    public void setRecentChats(List<RoomUser> recentChats) {
        this.recentChats = recentChats;
    }

    /**
     * Queries the city table through the suggestion projection map, so requested suggest columns
     * are rewritten to their mapped expressions. It returns null when no row matches; otherwise it
     * returns a cursor already on its first row, which the caller must close. It reads through the
     * helper's readable database, not through the counted handle.
     */
    private Cursor queryCity(String selection, String[] selectionArgs, String[] columns) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("city");
        builder.setProjectionMap(suggestProjectionMap);

        Cursor cursor = builder.query(helper.getReadableDatabase(), columns, selection, selectionArgs, null,
                null, null);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    public Cursor searchSuggestions(String query, String[] columns) {
        // Substring match on either column: the query "ber" binds "%ber%" to both placeholders,
        // and any % or _ typed by the user also acts as a LIKE wildcard.
        String selection = "suggest_text_1 like ? or suggest_text_2 like ?";
        String selectionArgs[] = new String[]{"%" + query + "%", "%" + query + "%"};
        return queryCity(selection, selectionArgs, columns);
    }

    public Cursor getSuggestionByUri(Uri url, String[] columns) {
        String selection = "rowid = ?";
        // The URI's last path segment is used as the FTS rowid, so a URI ending in /17 returns the
        // city stored in row 17.
        String[] selectionArgs = new String[]{url.getLastPathSegment()};
        return queryCity(selection, selectionArgs, columns);
    }

    /**
     * The table's only key is the autoincrement id, so replaceOrThrow inserts a new row on each
     * call; the stored time starts the 15-day expiry.
     */
    public void addToBlackList(UserInfo user) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("useridx", UserSession.getInstance().getUser().getIdx());
        cv.put("blackidx", user.getUserBase().getUserIdx());
        cv.put("name", user.getUserBase().getAnchorName());
        cv.put("head", user.getUserBase().getSmallPic());
        cv.put("time", System.currentTimeMillis());
        database.replaceOrThrow("black_list", null, cv);
        closeDatabase();
    }

    public void removeFromBlackList(long anchorIdx) {
        openDatabase();
        database.delete("black_list", "blackidx=? and useridx=?",
                new String[]{String.valueOf(anchorIdx), String.valueOf(UserSession.getInstance().getUser().getIdx())});
        closeDatabase();
    }

    /**
     * Delete blacklist entries older than 15 days.
     */
    private void deleteExpiredBlacklist() {
        long currentTime = System.currentTimeMillis();
        // Fifteen days in milliseconds: 1,296,000,000, which is still below the int maximum of
        // 2,147,483,647.
        long expireTime = 15 * 24 * 60 * 60 * 1000;
        long delTime = currentTime - expireTime;
        openDatabase();
        // The purge covers every user's entries, not only the current user's.
        database.delete("black_list", "time<=?", new String[]{String.valueOf(delTime)});
        closeDatabase();
    }

    public List<UserInfo> getBlackList() {
        // Expired entries are purged before each read, so the returned list holds only the current
        // user's entries added within the last 15 days.
        deleteExpiredBlacklist();
        openDatabase();
        List<UserInfo> blackList = new ArrayList<>();
        String query = " select * from black_list where useridx=" + UserSession.getInstance().getUser().getIdx();
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            UserInfo user = new UserInfo();
            user.getUserBase().setUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("blackidx")));
            user.getUserBase().setAnchorName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            user.getUserBase().setSmallPic(cursor.getString(cursor.getColumnIndexOrThrow("head")));
            blackList.add(user);
        }
        cursor.close();
        closeDatabase();
        return blackList;
    }

    /**
     * One open and one close wrap the whole loop; each message is tagged with the current user's
     * idx and with the local insert time, which getSystemMessages sorts by.
     */
    public void saveSystemMessages(List<MessageInfo> messageList) {
        openDatabase();
        for (MessageInfo message : messageList) {
            ContentValues cv = new ContentValues();
            cv.put("idx", UserSession.getInstance().getUser().getIdx());
            cv.put("contentType", message.getContentType());
            cv.put("time", message.getTime());
            cv.put("content", message.getContent());
            cv.put("url", message.getUrl());
            cv.put("roomId", message.getRoomId());
            cv.put("serverId", message.getServerId());
            cv.put("userIdx", message.getUserIdx());
            cv.put("insertTime", System.currentTimeMillis());
            database.replaceOrThrow("system_message", null, cv);
        }
        closeDatabase();
    }

    public List<MessageInfo> getSystemMessages() {
        openDatabase();
        List<MessageInfo> messageList = new ArrayList<>();
        // Newest inserted first; the message time is stored and returned as text.
        String query = " select * from system_message where idx=" + UserSession.getInstance().getUser().getIdx()
                + " ORDER BY insertTime DESC";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            MessageInfo message = new MessageInfo();
            message.setContentType(cursor.getInt(cursor.getColumnIndexOrThrow("contentType")));
            message.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
            message.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            message.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            message.setRoomId(cursor.getInt(cursor.getColumnIndexOrThrow("roomId")));
            message.setServerId(cursor.getInt(cursor.getColumnIndexOrThrow("serverId")));
            message.setUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("userIdx")));
            messageList.add(message);
        }
        cursor.close();
        closeDatabase();
        return messageList;
    }
}
