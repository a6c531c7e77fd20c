package com.zalveren.miaolive.model.event;

/**
 * Closes the bind-Facebook prompt on the home screen.
 */
public class EventCloseBindFacebook {
}
