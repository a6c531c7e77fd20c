/*
 * A read-only pair of durations: the total live time and the part of it counted as valid.
 */
package com.zalveren.miaolive.model;

/**
 * Live durations the super-admin panel shows.
 */
public class SuperTubeKitInfo {

    private int totalDuration;
    private int validDuration;

    public int getTotalDuration() {
        return totalDuration;
    }

    public int getValidDuration() {
        return validDuration;
    }
}
