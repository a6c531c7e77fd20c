/*
 * Exercises AppDatabase on a real SQLite file under Robolectric: saved logins, the recent-chat
 * list with its unread counts, the history of one chat pair, dropping chats older than three days,
 * and system messages kept per account. Each test gets a new singleton after the static instance
 * is reset by reflection, and afterwards signs out and resets it again, so no cached chat list
 * carries over. TestSessions.signIn chooses the account whose rows the database reads and writes.
 * tick() spaces the writes so that ordering by time is deterministic.
 */
package com.zalveren.miaolive.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.zalveren.miaolive.manager.TestSessions;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.MessageInfo;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDatabaseTest {

    /**
     * Replaced before every test by freshDatabase.
     */
    private AppDatabase db;

    @Before
    public void freshDatabase() throws Exception {
        // Resetting first makes getInstance build a new instance bound to this test's application,
        // not one left from an earlier test.
        dropSingleton();
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void signOut() throws Exception {
        // A null session signs out, so the next test does not start as this one's account.
        TestSessions.signIn(null);
        dropSingleton();
    }

    /** The singleton outlives a test's application, with its cached chat list. */
    private static void dropSingleton() throws Exception {
        // getDeclaredField plus setAccessible reach the static field even when it is not public;
        // setting it to null forces the next getInstance to build anew.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the wall clock (and Robolectric's) move on, so rows written next get a later time. */
    private static void tick() throws InterruptedException {
        // Both clocks move on by 5 ms: Thread.sleep moves the wall clock and SystemClock.sleep
        // moves Robolectric's, so a later row is later whichever clock is used.
        Thread.sleep(5);
        SystemClock.sleep(5);
    }

    private static RoomUser partner(int idx, String name, String photo) {
        RoomUser user = new RoomUser();
        user.setIdx(idx);
        user.setNickname(name);
        user.setPhoto(photo);
        return user;
    }

    private static Chat chat(int from, int to, String content) {
        Chat chat = new Chat();
        chat.setFromUserIdx(from);
        chat.setToUserIdx(to);
        chat.setContent(content);
        return chat;
    }

    @Test
    public void theLastLoginIsTheNewestAndEachAccountKeepsOneRow() {
        // The last argument orders logins: the save at 2000 beats the one at 1000, so account 1002
        // is returned.
        db.saveLogin("u-1", "b2xk", 1001, 0, 1000L);
        db.saveLogin("u-2", "c2Vjb25k", 1002, 2, 2000L);
        User last = db.getLastLogin();
        assertEquals(1002, last.getIdx());
        assertEquals("u-2", last.getUid());
        assertEquals("c2Vjb25k", last.getPassword());
        assertEquals(2, last.getLoginType());

        // Saving account 1001 again at 3000 replaces its row rather than adding one, and makes it
        // the newest, so its new password comes back.
        db.saveLogin("u-1", "bmV3", 1001, 0, 3000L);
        assertEquals("bmV3", db.getLastLogin().getPassword());

        // Deleting 1001 leaves 1002 as the last login; deleting that as well leaves no row, and
        // getLastLogin gives null.
        db.deleteLogin(1001);
        assertEquals(1002, db.getLastLogin().getIdx());
        db.deleteLogin(1002);
        assertNull(db.getLastLogin());
    }

    @Test
    public void recentChatsAreReadBackNewestFirstWithUnreadCountsOfIncomingMessages() throws Exception {
        TestSessions.signIn(100, "me.jpg");
        // false marks an incoming message: Ann's two incoming messages give an unread count of 2,
        // while Bob's own message (true) leaves his at 0.
        db.updateChatList(partner(1, "Ann", null), "hi", false);
        tick();
        db.updateChatList(partner(1, "Ann", null), "there", false);
        tick();
        db.updateChatList(partner(2, "Bob", "bob.jpg"), "mine", true);

        // Bob's row was written last, so it comes first.
        List<RoomUser> chats = db.getRecentChats();
        assertEquals(2, chats.size());
        assertEquals(2, chats.get(0).getIdx());
        assertEquals(0, chats.get(0).getUnreadCount());
        assertEquals("bob.jpg", chats.get(0).getPhoto());
        assertEquals(1, chats.get(1).getIdx());
        assertEquals("Ann", chats.get(1).getNickname());
        assertEquals("there", chats.get(1).getRecentContent());
        assertEquals(2, chats.get(1).getUnreadCount());
        // getUserIdx is the signed-in account, 100, not the partner.
        assertEquals(100, chats.get(1).getUserIdx());

        TestSessions.signIn(200, null);
        // Clearing the cache makes the next read go to the database, where account 200 has no
        // rows.
        db.setRecentChats(null);
        assertTrue(db.getRecentChats().isEmpty());
    }

    @Test
    public void aMessageMovesItsChatToTheTopOfTheCachedListAndClearUnreadResetsIt() throws Exception {
        TestSessions.signIn(100, "me.jpg");
        db.updateChatList(partner(1, "Ann", null), "hi", false);
        // Held before the next updates, to check that they change this same cached list in place.
        List<RoomUser> chats = db.getRecentChats();
        tick();
        db.updateChatList(partner(2, "Bob", null), "yo", false);
        tick();
        db.updateChatList(partner(1, "Ann", null), "again", false);

        assertSame(chats, db.getRecentChats());
        assertEquals(1, chats.get(0).getIdx());
        assertEquals("again", chats.get(0).getRecentContent());
        // "hi" and "again" are both unread, giving 2; the content shown is the latest.
        assertEquals(2, chats.get(0).getUnreadCount());
        assertEquals(2, chats.get(1).getIdx());

        // clearUnread must zero the cached row and the stored row; the stored one is checked by
        // rereading after the cache is dropped.
        db.clearUnread(1);
        assertEquals(0, chats.get(0).getUnreadCount());
        db.setRecentChats(null);
        assertEquals(0, db.getRecentChats().get(0).getUnreadCount());
    }

    @Test
    public void chatHistoryHoldsBothDirectionsOfOnePairInTimeOrder() throws Exception {
        User me = TestSessions.signIn(100, "me.jpg");
        // chat(from, to, content): user 1 writes to the signed-in account 100.
        db.saveChat(chat(1, 100, "hello"));
        tick();
        db.saveChat(chat(100, 1, "hi back"));
        tick();
        // This message is between 3 and 100, so it must not appear in the history of the pair 1
        // and 100.
        db.saveChat(chat(3, 100, "someone else"));

        List<Chat> history = db.getChatHistory(partner(1, "Ann", "ann.jpg"), me);

        assertEquals(2, history.size());
        assertEquals("hello", history.get(0).getContent());
        // An incoming line takes its head from the partner's photo, and an outgoing line takes it
        // from the signed-in user's photo.
        assertEquals("ann.jpg", history.get(0).getFromHead());
        assertEquals(100, history.get(0).getToUserIdx());
        assertEquals("hi back", history.get(1).getContent());
        assertEquals("me.jpg", history.get(1).getFromHead());
    }

    @Test
    public void chatsOlderThanThreeDaysAreDroppedWhenRecentChatsAreRead() {
        TestSessions.signIn(100, "me.jpg");
        // Four days is 345,600,000 ms, past the three-day limit.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        // Rows go straight into chat_list and chat_content through a second helper on the same
        // file, bypassing AppDatabase and its time stamps.
        SQLiteDatabase raw = new MiaoDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("from_id", 1);
        row.put("from_name", "Ann");
        row.put("from_head", "");
        row.put("from_sex", 0);
        row.put("from_level", 1);
        row.put("user_id", 100);
        row.put("content", "old");
        row.put("time", fourDaysAgo);
        row.put("unread", 1);
        raw.insert("chat_list", null, row);
        ContentValues line = new ContentValues();
        line.put("from_id", 1);
        line.put("to_id", 100);
        line.put("content", "old");
        line.put("time", fourDaysAgo);
        raw.insert("chat_content", null, line);
        raw.close();

        // getRecentChats is the read the expiry is tied to, and it runs first; the same pair's
        // history must then be empty as well.
        assertTrue(db.getRecentChats().isEmpty());
        // signIn returns the User, which is passed as the signed-in side of the pair.
        assertTrue(db.getChatHistory(partner(1, "Ann", null), TestSessions.signIn(100, "me.jpg")).isEmpty());
    }

    @Test
    public void systemMessagesAreReadBackNewestFirstForTheSignedInAccount() throws Exception {
        TestSessions.signIn(100, null);
        MessageInfo notice = new MessageInfo();
        // The type 2 message also carries a room id, a server id and a user idx, which must all
        // come back from storage.
        notice.setContentType(0);
        notice.setTime("2024-05-01 10:00");
        notice.setContent("Welcome");
        MessageInfo live = new MessageInfo();
        live.setContentType(2);
        live.setTime("2024-05-01 11:00");
        live.setContent("Live now");
        live.setRoomId(300);
        live.setServerId(2);
        live.setUserIdx(7);
        // Two batches with a tick between, so "Live now" has the later time and is read first.
        db.saveSystemMessages(Arrays.asList(notice));
        tick();
        db.saveSystemMessages(Arrays.asList(live));

        List<MessageInfo> messages = db.getSystemMessages();
        assertEquals(2, messages.size());
        assertEquals("Live now", messages.get(0).getContent());
        assertEquals(2, messages.get(0).getContentType());
        assertEquals("2024-05-01 11:00", messages.get(0).getTime());
        assertEquals(300, messages.get(0).getRoomId());
        assertEquals(2, messages.get(0).getServerId());
        assertEquals(7, messages.get(0).getUserIdx());
        assertEquals("Welcome", messages.get(1).getContent());

        // Account 200 sees none of account 100's messages.
        TestSessions.signIn(200, null);
        assertTrue(db.getSystemMessages().isEmpty());
    }
}
