/*
 * Keeps an in-memory list of users loaded from the database's black list. Every add and remove is
 * written to the database first and then applied to the list. containsUser answers from memory
 * only, so loadUsers must run before it reflects stored entries. Before loading, addUser starts a
 * fresh list and removeUser only updates the database.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory copy of the user list kept in the local database.
 */
public class UserCache {

    private static UserCache instance;

    private List<UserInfo> users;

    public static UserCache getInstance() {
        if (instance == null) {
            synchronized (UserCache.class) {
                if (instance == null) {
                    instance = new UserCache();
                }
            }
        }
        return instance;
    }

    public void loadUsers() {
        users = AppDatabase.getInstance(AppHolder.getInstance()).getBlackList();
    }

    /**
     * Empties the in-memory copy only; the database rows stay.
     */
    public void clearUsers() {
        if (users != null && users.size() > 0) {
            users.clear();
        }
    }

    public void addUser(UserInfo userInfo) {
        AppDatabase.getInstance(AppHolder.getInstance()).addToBlackList(userInfo);
        if (users == null) {
            users = new ArrayList<>();
        }
        // There is no duplicate check, so adding the same user twice leaves two entries in memory.
        users.add(userInfo);
    }

    public void removeUser(int userIdx) {
        AppDatabase.getInstance(AppHolder.getInstance()).removeFromBlackList(userIdx);
        if (users == null) {
            return;
        }
        // Removes the first match and stops, so at most one entry leaves the list per call.
        for (UserInfo user : users) {
            if (user.getUserBase().getUserIdx() == userIdx) {
                users.remove(user);
                break;
            }
        }
    }

    /**
     * Compares each entry's user index. Returns false when nothing has been loaded or added yet.
     */
    public boolean containsUser(int userIdx) {
        if (users == null) {
            return false;
        }
        for (UserInfo user : users) {
            if (user.getUserBase().getUserIdx() == userIdx) return true;
        }
        return false;
    }

}
