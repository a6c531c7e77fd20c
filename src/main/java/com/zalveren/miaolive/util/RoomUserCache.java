/*
 * Holds one static list of room users shared app-wide, replaced on each set.
 */
package com.zalveren.miaolive.util;

import com.zalveren.miaolive.model.RoomUser;

import java.util.ArrayList;
import java.util.List;

public class RoomUserCache {

    private static List<RoomUser> roomUsers;

    public static void setRoomUsers(List<RoomUser> users){

        // Copies the argument, so later changes to the caller's list do not show here; a null
        // argument throws NullPointerException.
        roomUsers=new ArrayList<>();
        roomUsers.addAll(users);
    }

    public static List<RoomUser> getRoomUsers(){

        // Null until the first set, and returns the stored list itself rather than a copy.
        return roomUsers;
    }
}
