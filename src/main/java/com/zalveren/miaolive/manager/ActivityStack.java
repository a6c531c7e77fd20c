/*
 * Keeps a process-wide list of live activities so that at most one instance per activity class
 * stays open. Activities register through pushActivity, which drops any earlier record with the
 * same class name and finishes that activity before appending the new one. They leave through
 * removeActivity, which matches by reference. Both methods lock on the class object, and the
 * private list is only changed inside those two methods.
 */
package com.zalveren.miaolive.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks open activities; pushing an activity finishes an older instance of the same class.
 */

public class ActivityStack {

    private static final List<ActivityRecord> activityRecords = new ArrayList<>();

    /**
     * The loop removes the first matching record and breaks at once, so the iterator is never
     * advanced after the list changes. The old activity is finished after its record is gone, and
     * the new one is appended last.
     */
    public static void pushActivity(Activity activity) {
        synchronized (ActivityStack.class) {
            if (activityRecords.size() > 0) {
                for (ActivityRecord activityRecord : activityRecords) {
                    if (activityRecord.getClassName().equals(activity.getClass().getName())) {
                        activityRecords.remove(activityRecord);
                        activityRecord.finish();
                        break;
                    }
                }
            }
            activityRecords.add(new ActivityRecord(activity));
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (ActivityStack.class) {
            if (activityRecords.size() != 0) {
                for (ActivityRecord activityRecord : activityRecords) {

                    // Matches by identity, not class name. An older instance that pushActivity
                    // already dropped matches nothing here, and a newer instance of the same class
                    // is left alone.
                    if (activityRecord.getActivity() == activity) {
                        activityRecords.remove(activityRecord);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Stores the class name at construction so pushActivity can compare names without touching the
     * activity again.
     */
    private static class ActivityRecord {
        String className;
        Activity activity;

        public ActivityRecord(Activity activity) {
            this.className = activity.getClass().getName();
            this.activity = activity;
        }

        public String getClassName() {
            return className;
        }

        public Activity getActivity() {
            return activity;
        }

        public void finish() {
            activity.finish();
        }
    }
}
