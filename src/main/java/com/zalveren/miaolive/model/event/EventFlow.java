package com.zalveren.miaolive.model.event;

/**
 * Tells the splash screen that the splash ad is done and start-up may go on.
 */
public class EventFlow {
}
