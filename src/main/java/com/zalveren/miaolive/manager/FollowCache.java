/*
 * Caches the set of user ids the current user follows, plus a follow count. The set is loaded from
 * the server's friend list and then kept current locally through addFollow and removeFollow.
 * loadFollows must run before addFollow, removeFollow, setFollowedIds or clear, because those use
 * the set it creates; isFollowing creates an empty set itself if needed. getFollowCount returns
 * the set size whenever the set exists, so the stored counter only matters while the set is null.
 */
package com.zalveren.miaolive.manager;

import com.app.http.HttpCallback;
import com.zalveren.miaolive.model.Fans;
import com.zalveren.miaolive.model.FollowMe;
import com.zalveren.miaolive.net.ApiClient;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Friend relationship cache
 */

public class FollowCache {

    private static FollowCache instance;

    private Set<Integer> followedIds;
    private int followCount;

    private FollowCache() {
    }

    public static FollowCache getInstance() {
        if (instance == null) {
            synchronized (FollowCache.class) {
                if (instance == null) {
                    instance = new FollowCache();
                }
            }
        }
        return instance;
    }

    public void loadFollows(int userIdx) {
        followedIds = new HashSet<>();
        followCount = 0;
        // The set stays empty until the async callback runs. Result 100 replaces it with the
        // returned ids, result 106 empties it, and any other result leaves the empty set created
        // above.
        ApiClient.getInstance().getAllFriendsList(userIdx, 1, new HttpCallback<FollowMe>() {
            @Override
            protected void onSuccess(int result, FollowMe followMe) {
                if (result == 100 && followMe != null) {
                    List<Fans> fansList = followMe.getList();
                    followedIds.clear();
                    for (Fans fans : fansList) {
                        followedIds.add(fans.getUserIdx());
                    }
                    followCount = followMe.getCounts();
                } else if (result == 106) {
                    followedIds.clear();
                    followCount = 0;
                }
            }
        });
    }

    public boolean isFollowing(int idx) {
        if (followedIds == null) {
            followedIds = new HashSet<>();
        }
        return followedIds.contains(idx);
    }

    public synchronized void addFollow(int idx) {
        followedIds.add(idx);
        // The counter is bumped even when idx was already in the set.
        followCount = followCount + 1;
    }

    public void removeFollow(int idx) {
        synchronized (this) {
            // Removes every matching entry through the iterator. The counter drops by one even
            // when idx was not followed.
            for (Iterator<Integer> iterator = followedIds.iterator();
                 iterator.hasNext(); ) {
                if (iterator.next().equals(idx)) {
                    iterator.remove();
                }
            }
            followCount = followCount - 1;
        }
    }

    public void setFollowedIds(Set<Integer> followedIds) {
        this.followedIds.clear();
        this.followedIds.addAll(followedIds);
    }

    public void clear() {
        followedIds.clear();
        followCount = 0;
    }

    public int getFollowCount() {
        return followedIds != null ? followedIds.size() : followCount;
    }
}
