/*
 * Listener for room membership events: users entering, leaving, being kicked, muted or unmuted,
 * plus updated online and mic counts.
 */
package com.zalveren.miaolive.callback;

import com.zalveren.miaolive.model.RoomUser;

public interface RoomUserListener {

    void onUserEnter(RoomUser user);

    void onOnlineCountChanged(int count);

    void onUserLeave(RoomUser user);

    void onMicCountChanged(int count);

    void onUserKicked(RoomUser user);

    void onUserMuted(RoomUser user);

    void onUserUnmuted(RoomUser user);

}
