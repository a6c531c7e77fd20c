package com.zalveren.miaolive.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.zalveren.miaolive.AppHolder;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Screen metrics, unit conversion, status bar styling and the device identifiers sent with
 * requests.
 */
public class DeviceUtils {

    private static final String KEY_DEVICE_ID = "device_unique_id";

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static double getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full display height, system bars included.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The screen height in dp; Room treats below 640 as a small screen.
     */
    public static float getScreenRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * A width in percent of the screen width (0-100) as pixels.
     */
    public static double percentToWidthPx(Context context, double percent) {
        return percent * getScreenWidth(context) / 100.0;
    }

    public static double percentToHeightPx(Context context, double percent) {
        return percent * getScreenHeight(context) / 100.0;
    }

    /**
     * Pixels as percent of the screen width, the inverse of percentToWidthPx.
     */
    public static double toWidthPercent(Context context, int px) {
        return px * 100.0 / getScreenWidth(context);
    }

    public static double toHeightPercent(Context context, int px) {
        return px * 100.0 / getScreenHeight(context);
    }

    /**
     * Dark status bar icons, for the screens with a light top area (API 23 and up).
     */
    public static void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Lays the content out under a transparent status bar.
     */
    public static void setTranslucentStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The device id sent as "deviceId": ANDROID_ID, or a random UUID kept in the preferences
     * when the platform gives none.
     */
    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String stored = SharedPrefs.getString(context, KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(stored)) {
            stored = UUID.randomUUID().toString();
            SharedPrefs.putString(context, KEY_DEVICE_ID, stored);
        }
        return stored;
    }

    /**
     * A UUID derived from the unique id, sent as "imei" at login.
     */
    public static String getDeviceUuid(Context context) {
        return UUID.nameUUIDFromBytes(getUniqueId(context).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * The device id with the package and version, Base64 encoded, for the statistics requests.
     */
    public static String getEncodedAppInfo() {
        Context context = AppHolder.getInstance();
        String info = getUniqueId(context) + "|" + context.getPackageName() + "|" + getVersionName(context);
        return Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * "PACKAGE/VERSION (Android RELEASE; MODEL)".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
