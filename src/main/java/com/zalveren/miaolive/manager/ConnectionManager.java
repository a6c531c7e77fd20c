package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.ShareTask;

/**
 * State the server pushes over the socket connection for the signed-in user and that screens read
 * later: the share task (shared and total counts). Logout clears it with setValue(null).
 */
public class ConnectionManager {

    private static ConnectionManager instance;

    private ShareTask shareTask;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the latest share task the server sent; it replaces the one before.
     */
    public void addShareTask(ShareTask task) {
        this.shareTask = task;
    }

    public ShareTask getShareTask() {
        return shareTask;
    }

    public void setValue(ShareTask task) {
        this.shareTask = task;
    }
}
