/*
 * Installs itself as the process-wide default uncaught-exception handler, keeping the previous one
 * as a fallback. On a crash with a signed-in user it shows a toast, gathers app version and every
 * Build field into a map, appends the stack traces of the whole cause chain, posts the text with
 * the user index to a server and writes it to a timestamped log file, then exits the app. init
 * must run first; without a context the crash goes to the previous handler.
 */
package com.zalveren.miaolive.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mg.com.mlive.mliveapp.R;

/**
 * 用于搜集系统异常和错误
 *
 */
public class CrashHandler implements UncaughtExceptionHandler {

    /**
     * Eager singleton; only init gives it a context and a log directory.
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * 错误日志存放目录
     */
    private File logDir;

    /**
     * 系统默认的UncaughtException处理类
     */
    private UncaughtExceptionHandler defaultHandler;

    private Context context;

    /**
     * Filled by collectDeviceInfo and kept across calls; keys repeat, so later values overwrite
     * earlier ones.
     */
    private Map<String, String> deviceInfo = new HashMap<>();

    /**
     * Hyphen-separated fields give names like crash-yyyy-MM-dd-HH-mm-ss.log with no colons in
     * them.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The old handler is read before the replacement, otherwise the fallback would be this
        // handler itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The log directory is set only when external storage is mounted; otherwise logDir stays
        // null.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            logDir = FileUtils.getCacheDirectory(this.context, "crash");
        }
        if (logDir != null) {
            if (!logDir.isDirectory()) {
                logDir.mkdirs();
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        // handleException returns true whenever throwable and context are non-null, so the
        // previous handler runs only before init or for a null throwable.
        if (handleException(throwable)) {
            AppUtils.exitApp();
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
            AppUtils.exitApp();
        } else {
            AppUtils.exitApp();
        }
    }

    /**
     * 自定义错误处理,收集错误信息,发送错误报告等操作均在此完成.
     *
     * @param throwable 异常
     * @return true: 如果处理了该异常信息; 否则返回false.
     */
    private boolean handleException(Throwable throwable) {

        if (throwable == null || context == null) {
            return false;
        }

        // A report is built only for a signed-in user; otherwise the app exits at once, and true
        // is still returned.
        if (UserSession.getInstance().getUser() != null) {
            ToastUtil.showToast(R.string.crash_tip);
            // 收集设备参数信息
            collectDeviceInfo(context);
            // 保存日志文件
            saveCrashLog(throwable);
        } else {
            AppUtils.exitApp();
        }

        return true;
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx Context
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                deviceInfo.put("versionName", pi.versionName);
                deviceInfo.put("versionCode", pi.versionCode + "");
            }

            deviceInfo.put("phoneVersion", Build.VERSION.RELEASE);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "Error while collect package info", e);
        }

        // Reads every static field declared on Build by reflection and stores each under its field
        // name.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            // The per-field try means a null value or an access failure skips only that field.
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "Error while collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private String saveCrashLog(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // Device entries come first, one key=value per line, in HashMap order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }

        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        // After the top-level trace, each nested cause is printed in turn until the chain ends.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        sb.append(writer.toString());


        // Save information to server
        String userIdx;
        // Falls back to "unKnow" when reading the user index throws.
        try {
            userIdx = UserSession.getInstance().getUser().getIdx() + "";
        } catch (Exception e1) {
            e1.printStackTrace();
            userIdx = "unKnow";
        }
        final String remoteIP = "https://home.app.example/about/crashLog";
        ApiRequest request = new ApiRequest(remoteIP);
        request.putParam("reason", sb.toString());
        request.putParam("useridx", userIdx);
        // The upload is started before the file is written, and the empty callback ignores the
        // response.
        HttpUtil.postEncrypted(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String result) {
            }
        });


        // Write to file
        FileOutputStream fos = null;
        String fileName = null;
        try {
            // A file from the same second is truncated and overwritten, since the stream is opened
            // without append.
            fileName = "crash-" + dateFormat.format(new Date()) + ".log";
            File file = new File(logDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(sb.toString().getBytes());
        } catch (Exception e) {
            Log.e("CrashHandler", "Error while writing file...", e);
        } finally {
            IoUtils.closeQuietly(fos);
        }

        return fileName;
    }

}
