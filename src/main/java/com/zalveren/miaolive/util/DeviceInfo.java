/*
 * Each getter returns one string and nothing is cached, so calls can come in any order. The build
 * getters pass Build fields through unchanged. The CPU getter scans /proc/cpuinfo line by line.
 * Storage figures come from StatFs on the folder chosen by storageDir, and memory figures from
 * ActivityManager.MemoryInfo. Both byte counts go through FileUtils.formatFileSize.
 */
package com.zalveren.miaolive.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts for the frame-rate report: build fields, screen, storage and memory, each as text.
 */
public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The "Hardware" (or else "Processor") line of /proc/cpuinfo, or Build.HARDWARE when the file
     * can't be read.
     */
    public static String getCpuInfo() {
        // Remembers the first "Processor" or "model name" value only as a fallback, because a
        // "Hardware" line anywhere later still wins.
        String processor = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Lines without a colon, such as the blank lines between per-core blocks, are
                // skipped.
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if ("Hardware".equals(key)) {
                    // Returning here still runs the finally block, so the reader is closed on this
                    // path too.
                    return value;
                }
                // The null check keeps the first match, since multi-core files repeat these keys
                // in every block.
                if (processor == null && ("Processor".equals(key) || "model name".equals(key))) {
                    processor = value;
                }
            }
        } catch (IOException e) {
            // falls back below
        } finally {
            // Runs on the early return, on normal end of file, and after an IOException, including
            // a failed open.
            IoUtils.closeQuietly(reader);
        }
        return processor != null ? processor : Build.HARDWARE;
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getTotalStorage(Context context) {
        // StatFs reports on the whole filesystem that holds the folder, not on the folder itself.
        StatFs statFs = new StatFs(storageDir().getPath());
        return FileUtils.formatFileSize(statFs.getTotalBytes());
    }

    public static String getAvailableStorage(Context context) {
        StatFs statFs = new StatFs(storageDir().getPath());
        return FileUtils.formatFileSize(statFs.getAvailableBytes());
    }

    public static String getTotalMemory(Context context) {
        return FileUtils.formatFileSize(memoryInfo(context).totalMem);
    }

    public static String getFreeMemory(Context context) {
        return FileUtils.formatFileSize(memoryInfo(context).availMem);
    }

    /**
     * External storage when mounted, else the data partition.
     */
    private static File storageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return Environment.getDataDirectory();
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, info keeps its default zero fields, so the memory getters report
        // "0B".
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }
}
