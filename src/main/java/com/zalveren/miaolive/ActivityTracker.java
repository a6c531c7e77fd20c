/*
 * Tracks the app's activities through lifecycle callbacks. It keeps a list of created activities,
 * remembers the latest one created or resumed, and counts resumes minus pauses to tell whether any
 * activity is in the foreground. Creating a login or home screen first finishes every tracked
 * activity. When the count is zero at a stop, it reports the minutes since AppHolder's start time
 * for the signed-in user.
 */
package com.zalveren.miaolive;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalveren.miaolive.login.LoginActivity;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.util.AppUtils;

import java.util.ArrayList;

class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private Activity currentActivity;
    /**
     * Holds activities that have been created and not yet destroyed, in creation order;
     * finishActivities empties it.
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Despite its name, this counts resumes minus pauses, so it is above zero only while some
     * activity is resumed.
     */
    private int startedCount;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // While the first-launch flag is set, the activity goes to AppUtils.handleFirstLaunch and
        // is neither listed nor made current.
        if (AppHolder.sFirstLaunch) {
            AppUtils.handleFirstLaunch(activity);
            return;
        }

        if (activity instanceof LoginActivity || activity instanceof HomeActivity) {
            if (activity instanceof LoginActivity) {
                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancelAll();
                }
            }
            // Finishing happens before the new activity is added, so the login or home screen
            // survives and becomes the only entry.
            finishActivities();
        }

        currentActivity = activity;
        // The contains check keeps duplicates out of the list.
        if (activities.contains(activity)) {
            return;
        }
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        startedCount++;
        if (currentActivity == activity) return;
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // When no activity is resumed, report the minutes elapsed since the start time
        if (startedCount == 0 && AppHolder.getInstance() != null) {
            // Float division followed by a cast truncates: 150000 ms elapsed gives 2.5, reported
            // as 2. Anything under 60000 ms gives 0, and nothing is sent.
            int duration = (int) ((System.currentTimeMillis() - AppHolder.getInstance().getStartTime()) / 60000f);
            if (duration >= 1) {
                User user = UserSession.getInstance().getUser();
                if (user != null) {
                    ApiClient.getInstance().reportOnlineTime(duration, user.getIdx());
                }
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
    }

    Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    void finishActivities() {
        while (activities.size() > 0) {
            // Each activity is removed from the front before finish, so its later
            // onActivityDestroyed finds nothing left to remove.
            Activity activity = activities.remove(0);
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
