/*
 * Wraps Android runtime permission requests for an Activity or Fragment that also implements
 * PermissionCallback, and reports the outcome through that callback's granted and denied methods.
 * requestPermissions finds the permissions not yet held, shows a rationale dialog or asks the
 * system directly, and the system's answer has to be passed back into onRequestPermissionsResult
 * to reach the callback. showAppSettingsDialog is used after a refusal: it offers to open the
 * app's system settings page. The instance half is a small builder whose fields are handed to the
 * static request method by request(). PermissionUtils supplies the version check, the denied-list
 * lookup and the Activity lookup.
 */
package com.zalveren.miaolive.third.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalveren.miaolive.util.SettingsIntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限申请
 *
 */
public class EasyPermission {

    /**
     * Builder state, filled by the setters below and passed unchanged to requestPermissions by
     * request(); message is the rationale dialog text.
     */
    private String message;

    private String[] permissions;

    private int requestCode;

    /**
     * Labels for the rationale dialog buttons; no setter in this class changes them, so request()
     * uses the platform OK and Cancel strings.
     */
    @StringRes
    private int positiveButtonRes = android.R.string.ok;

    @StringRes
    private int negativeButtonRes = android.R.string.cancel;

    /**
     * The Activity or Fragment given to with(); checkCaller rejects it when request() runs unless
     * it also implements PermissionCallback.
     */
    private Object caller;

    private EasyPermission(Object caller) {
        this.caller = caller;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public static EasyPermission with(Fragment fragment) {
        return new EasyPermission(fragment);
    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context the calling context.
     * @param perms   one ore more permissions, such as {@link Manifest.permission#CAMERA}.
     * @return true if all permissions are already granted, false if at least one permission is not
     * yet granted.
     * @see Manifest.permission
     */
    public static boolean hasPermissions(Context context, String... perms) {

        // Before Android M, permissions are granted at install time, so every permission counts as
        // held; an empty perms array also returns true.
        if (!PermissionUtils.isMarshmallowOrLater()) return true;

        for (String perm : perms) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED);

            // Stops at the first permission that is not granted.
            if (!hasPerm) return false;
        }
        return true;
    }


    /**
     * Request a set of permissions, showing rationale if the system requests it.
     *
     * @param message         the message of why you need this permission
     * @param positiveButtonRes string of positive button
     * @param negativeButtonRes string of negative button
     * @param requestCode       requestCode for result callbacks.
     * @param perms             one or more permissions, such as {@link Manifest.permission#CAMERA}.
     * @see Manifest.permission
     */
    public static void requestPermissions(Object caller, String message,
                                         @StringRes int positiveButtonRes, @StringRes int negativeButtonRes,
                                         int requestCode, String... perms) {

        // Throws IllegalArgumentException before any cast, so the PermissionCallback cast below
        // cannot fail.
        checkCaller(caller);
        

        PermissionCallback callback = (PermissionCallback) caller;

        // Before M nothing needs asking, so the callback gets the full list at once, on the
        // calling thread.
        if (!PermissionUtils.isMarshmallowOrLater()) {
            callback.onPermissionsGranted(requestCode, Arrays.asList(perms));
            return;
        }

        // Only permissions not yet granted are carried forward; for a Fragment the Activity comes
        // from its getActivity().
        List<String> deniedPerms = PermissionUtils.getDeniedPermissions(PermissionUtils.toActivity(caller), perms);

        boolean needRationale = false;


        // needRationale turns true as soon as any denied permission should show a rationale and
        // then stays true; e.g. CAMERA false followed by RECORD_AUDIO true gives true.
        for (String deniedPermission : deniedPerms) {

            if (!needRationale && !PermissionUtils.shouldShowRationale(caller, deniedPermission)) {
                needRationale = false;
            } else {
                needRationale = true;
            }

        }

        // When nothing is denied, the callback receives the original perms rather than the empty
        // denied list, and no dialog appears.
        if (PermissionUtils.isNullOrEmpty(deniedPerms)) {

            callback.onPermissionsGranted(requestCode, Arrays.asList(perms));

        } else {

            final String[] deniedArray = deniedPerms.toArray(new String[deniedPerms.size()]);

            // show rationale dialog first or request directly.

            if (needRationale) {

                Activity activity = PermissionUtils.toActivity(caller);
                // If the Fragment has no Activity, no dialog is shown and neither callback fires.
                if (null == activity) return;

                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting the rationale asks the system only for the denied
                                // permissions.
                                dispatchPermissionRequest(caller, deniedArray, requestCode);
                            }
                        })
                        .setNegativeButton(negativeButtonRes, new DialogInterface.OnClickListener() {
                            // Declining the rationale reports the denied permissions without
                            // asking the system.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((PermissionCallback) caller).onPermissionsDenied(requestCode, deniedPerms);
                            }
                        })
                        .create()
                        .show();

            } else {
                // With no rationale needed, the system dialog is shown straight away.
                dispatchPermissionRequest(caller, deniedArray, requestCode);
            }
        }
    }

    /**
     * Request permissions immediately.
     *
     * @param requestCode request code for result callbacks.
     * @param perms       one or more permissions, such as {@link Manifest.permission#CAMERA}.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void dispatchPermissionRequest(Object caller, String[] perms, int requestCode) {

        checkCaller(caller);

        // checkCaller guarantees that exactly one branch matches; the system's answer reaches the
        // caller's platform onRequestPermissionsResult with the same requestCode.
        if (caller instanceof Activity) {
            ActivityCompat.requestPermissions(((Activity) caller), perms, requestCode);
        } else if (caller instanceof Fragment) {
            ((Fragment) caller).requestPermissions(perms, requestCode);
        } else if (caller instanceof android.app.Fragment) {
            ((android.app.Fragment) caller).requestPermissions(perms, requestCode);
        }

    }


    public static void onRequestPermissionsResult(Object caller, int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {

        checkCaller(caller);

        PermissionCallback callback = (PermissionCallback) caller;

        // Collects every permission whose result is anything other than PERMISSION_GRANTED,
        // matched by index; e.g. [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] yields
        // [RECORD_AUDIO].
        List<String> granted = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }

        // Counts as granted only when at least one result exists and none was refused; an empty
        // grantResults array reports onPermissionsDenied with an empty list.
        if (grantResults.length > 0 && PermissionUtils.isNullOrEmpty(granted)) {
            callback.onPermissionsGranted(requestCode, Arrays.asList(permissions));
        } else {
            callback.onPermissionsDenied(requestCode, granted);
        }
    }


    public static boolean showAppSettingsDialog(Object caller, String message,
                                                @StringRes int positiveButtonRes, @StringRes int negativeButtonRes,
                                                @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                                List<String> deniedPermissions) {
        // Delegates with the fixed request code 16061, which the result from the settings screen
        // then carries.
        return showAppSettingsDialog(caller, message, positiveButtonRes, negativeButtonRes,
                onNegativeButtonClickListener, deniedPermissions, 16061);
    }

    public static boolean showAppSettingsDialog(Object caller, String message,
                                                @StringRes int positiveButtonRes, @StringRes int negativeButtonRes,
                                                @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                                List<String> deniedPermissions, int requestCode) {

        // Checks the denied permissions in order. The first one that no longer offers a rationale
        // shows the settings dialog and returns true at once. Each earlier permission that still
        // offers a rationale calls the negative listener, once per such permission.
        for (String deniedPermission : deniedPermissions) {
            if (!PermissionUtils.shouldShowRationale(caller, deniedPermission)) {

                Activity activity = PermissionUtils.toActivity(caller);
                // Returns true without showing a dialog if no Activity is available.
                if (null == activity) return true;

                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent;

                                // Uses SettingsIntentUtils' own intent when it reports one is
                                // needed; otherwise the standard app-details screen is opened.
                                if (SettingsIntentUtils.needsCustomSettingsIntent()) {
                                    intent = SettingsIntentUtils.getCustomSettingsIntent(activity.getPackageName());
                                } else {
                                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package:" URI with this app's package name points the
                                    // settings screen at this app.
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                }
                                // The outcome comes back through the caller's onActivityResult
                                // with this requestCode.
                                startSettingsForResult(caller, intent, requestCode);
                            }
                        })
                        .setNegativeButton(negativeButtonRes, onNegativeButtonClickListener)
                        .create()
                        .show();

                return true;
            } else {
                if (null != onNegativeButtonClickListener) {
                    // The listener receives a null dialog here, so it must not use its dialog
                    // argument.
                    onNegativeButtonClickListener.onClick(null, Dialog.BUTTON_NEGATIVE);
                }
            }
        }

        // Reached when the list is empty or every permission still offers a rationale; no dialog
        // was shown.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void startSettingsForResult(Object caller, Intent intent, int requestCode) {

        if (caller instanceof Activity) {
            ((Activity) caller).startActivityForResult(intent, requestCode);
        } else if (caller instanceof Fragment) {
            ((Fragment) caller).startActivityForResult(intent, requestCode);
        } else if (caller instanceof android.app.Fragment) {
            ((android.app.Fragment) caller).startActivityForResult(intent, requestCode);
        }

    }

    /**
     * The caller must be a support Fragment, a platform Fragment or an Activity, and must also
     * implement PermissionCallback; otherwise IllegalArgumentException is thrown.
     */
    private static void checkCaller(Object caller) {

        if (caller instanceof Fragment || caller instanceof Activity
                || caller instanceof android.app.Fragment) {
        } else {
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
        }
        if (!(caller instanceof PermissionCallback)) {
            throw new IllegalArgumentException("Caller must implement PermissionCallback.");
        }

    }


    /**
     * Each setter returns this so that calls can be chained after with().
     */
    public EasyPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public EasyPermission setMessage(String message) {
        this.message = message;
        return this;
    }

    public EasyPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * The permissions should be set before this call; the builder's fields are forwarded unchanged
     * to the static requestPermissions.
     */
    public void request() {
        requestPermissions(caller, message, positiveButtonRes, negativeButtonRes, requestCode, permissions);
    }

    /**
     * Extending OnRequestPermissionsResultCallback makes implementers also provide the platform
     * result method, whose arguments match the static onRequestPermissionsResult above.
     */
    public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);

    }

}
