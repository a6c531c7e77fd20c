package com.zalveren.miaolive.third.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * @return true if the SDK version of the device is M or later.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity activity, String... perms) {
        List<String> denyPermissions = new ArrayList<>();
        for (String perm : perms) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(perm);
            }
        }
        return denyPermissions;
    }

    /**
     * Check if the rationale for a permission should be displayed.
     *
     * @param perm The permission to request.
     * @return true if the rationaleMsg should be displayed, false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRationale(Object caller, String perm) {

        if (caller instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale(((Activity) caller), perm);
        } else if (caller instanceof Fragment) {
            return ((Fragment) caller).shouldShowRequestPermissionRationale(perm);
        } else if (caller instanceof android.app.Fragment) {
            return ((android.app.Fragment) caller).shouldShowRequestPermissionRationale(perm);
        }

        return false;
    }

    /**
     * Find the current Activity in this object.
     *
     * @return the activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Activity toActivity(Object caller) {

        if (caller instanceof Activity) {
            return (Activity) caller;
        } else if (caller instanceof Fragment) {
            return ((Fragment) caller).getActivity();
        } else if (caller instanceof android.app.Fragment) {
            return ((android.app.Fragment) caller).getActivity();
        }
        return null;
    }


    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
