/*
 * Finds room tip icons in the app config and keeps local copies of them. The tip list is read
 * lazily from AppConfigManager and kept once found; getIconUrl searches it by id, getIconPath
 * builds the local file name from id and stype, and downloadIcon fetches an icon's URL to that
 * path on a new thread. getIconPath locates the folder through the application context saved by
 * the first getInstance call.
 */
package com.zalveren.miaolive.manager;

import android.content.Context;

import com.zalveren.miaolive.model.RoomTipImage;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 房间提示图标的下载与缓存
 */

public class RoomTipImageCache {

    private static RoomTipImageCache instance;
    private List<RoomTipImage> tipImages;

    /**
     * Static and set only when the singleton is first created, so ctx arguments to later calls are
     * ignored.
     */
    private static Context context;

    public static RoomTipImageCache getInstance(Context ctx) {
        if (instance == null) {
            synchronized (RoomTipImageCache.class) {
                if (instance == null) {
                    instance = new RoomTipImageCache();
                    context = ctx.getApplicationContext();
                }
            }
        }
        return instance;
    }

    public List<RoomTipImage> getTipImages() {
        // The tips are the ones the app config lists.
        if (tipImages == null && AppConfigManager.getInstance().getAppConfig() != null) {
            // Once loaded, the list is kept even if the config changes later; while the config is
            // null, each call tries again and returns null.
            tipImages = AppConfigManager.getInstance().getAppConfig().getIconlist();
        }
        return tipImages;
    }

    public String getIconPath(int stype, int resId) {
        // For resId 12 and stype 3 the file is 12_3.png inside the room tip folder.
        return FileUtils.getRoomTipImagePath(context) + "/" + resId + "_" + stype + ".png";
    }

    public String getIconUrl(int resId) {
        List<RoomTipImage> images = getTipImages();
        if (images == null) return null;
        for (RoomTipImage rti : images) {
            // The first entry with a matching id wins; later duplicates are never reached.
            if (rti.getId() == resId) return rti.getIcon_img();
        }
        return null;
    }


    public void downloadIcon(final RoomTipImage tipImage) {
        new Thread() {
            @Override
            public void run() {
                // Each call starts its own thread and drops the boolean result, so success shows
                // only as a file at getIconPath.
                downloadFile(tipImage.getIcon_img(), getIconPath(tipImage.getStype(), tipImage.getId()));
            }
        }.start();
    }

    // 使用HttpURLConnection下载
    private boolean downloadFile(String urlString, String targetPath) {
        InputStream inputStream = null;
        boolean success = false;
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(urlString);
            urlConn = (HttpURLConnection) url.openConnection();
            // Only a connect timeout is set here; the read timeout stays at its default.
            urlConn.setConnectTimeout(3 * 1000);
            // 默认为get
            urlConn.setRequestMethod("GET");
            // Any status other than 200 writes nothing and leaves success false.
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConn.getInputStream();
                success = IoUtils.writeToPath(inputStream, targetPath);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed and the connection released even after
            // an exception.
            IoUtils.closeQuietly(inputStream);
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return success;
    }

}
