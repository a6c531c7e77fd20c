package com.zalveren.miaolive.model.event;

/**
 * Asks the room screen to leave the room.
 */
public class EventExitRoom {
}
