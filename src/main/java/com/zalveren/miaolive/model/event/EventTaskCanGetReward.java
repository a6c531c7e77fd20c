package com.zalveren.miaolive.model.event;

/**
 * A task was completed and its reward can be collected.
 */
public class EventTaskCanGetReward {
}
