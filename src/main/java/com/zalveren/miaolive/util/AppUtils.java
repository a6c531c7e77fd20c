package com.zalveren.miaolive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.ui.activity.SplashActivity;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * App-level helpers: version, restart and exit, the first-launch route through the splash
 * screen, the update APK, installed apps, and the local network facts the push relay reports.
 */
public class AppUtils {

    /**
     * Finishes every activity and ends the process.
     */
    public static void exitApp() {
        AppHolder app = AppHolder.getInstance();
        if (app != null) {
            app.finishAllActivities();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the app afresh from its launcher screen in a new task.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(context, SplashActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Until the splash screen has run in this process, any other activity the system recreates
     * (after the process was killed) is closed and the app starts again from the splash screen.
     */
    public static void handleFirstLaunch(Activity activity) {
        if (activity instanceof SplashActivity) {
            return;
        }
        restartApp(activity);
        activity.finish();
    }

    public static String getVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    /**
     * The version name handed to the socket library.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * "WIFI", "4G", "3G", "2G", the subtype name of another mobile network, or "NONE".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            default:
                return info.getSubtypeName().toUpperCase(Locale.US);
        }
    }

    /**
     * The device's IPv4 address: the Wi-Fi address when on Wi-Fi, else the first non-loopback
     * interface address; "" when none.
     */
    public static String getLocalIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled()) {
            WifiInfo info = wifi.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The local port reported with the address; the app pushes over RTMP, whose port is 1935.
     */
    public static String getLocalPort(Context context) {
        return "1935";
    }

    /**
     * Every IPv4 address the host name resolves to, or null when it doesn't resolve. Blocks: call
     * it off the main thread.
     */
    public static List<String> resolveAddresses(String host) {
        try {
            List<String> list = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    list.add(address.getHostAddress());
                }
            }
            return list.isEmpty() ? null : list;
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Level features of the main package build (mg.com.mlive.mliveapp) that other builds of the
     * code leave off.
     */
    public static boolean isEnabledFor(Context context) {
        return "mg.com.mlive.mliveapp".equals(context.getPackageName());
    }

    /**
     * Opens the installer on the APK that AppUpdateManager downloaded (cache "update/miao.apk"),
     * handed over as a content URI of the app's FileProvider with read permission.
     */
    public static void installApk(Context context) {
        File apk = new File(FileUtils.getCacheDirectory(context, "update"), "miao.apk");
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
