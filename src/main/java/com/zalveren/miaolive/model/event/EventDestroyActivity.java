package com.zalveren.miaolive.model.event;

/**
 * Asks the home screen to finish, on logout.
 */
public class EventDestroyActivity {
}
