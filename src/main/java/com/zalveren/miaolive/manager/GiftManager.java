/*
 * Keeps the gift catalogue and gift tabs in memory and mirrors their image resources into two
 * cache folders. refresh fetches the app config unless the last complete gift download is under
 * five minutes old and resources are present. updateGiftList then reloads the lists and downloads
 * one PNG per gift on a background thread, while updateBigGift downloads and unzips the big-gift
 * bundles on another. Each version number is stored in SharedPrefs only after all of its downloads
 * succeed, so a partial download is retried on the next refresh. reset clears both versions and
 * refreshes; the other public methods read the in-memory lists or build folder paths.
 */
package com.zalveren.miaolive.manager;

import android.content.Context;

import com.app.http.HttpCallback;
import com.zalveren.miaolive.model.AppConfig;
import com.zalveren.miaolive.model.BigGiftConfig;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.HomeTab;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.IoUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift manager
 */
public class GiftManager {

    private static GiftManager instance;
    /**
     * Set only after every gift icon downloaded. A value of 0 makes the next refresh fetch.
     */
    private volatile long lastUpdateTime = 0; // Last refresh time
    private static Context appContext;
    private List<Gift> gifts = new ArrayList<>();
    private List<HomeTab> homeTabs = new ArrayList<>();

    /**
     * Stores the application context, not the caller's, so an activity passed in is not retained.
     */
    public static GiftManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GiftManager.class) {
                instance = new GiftManager();
                appContext = context.getApplicationContext();
            }
        }
        return instance;
    }

    public void refresh() {
        File file = new File(getBigGiftDir());
        // Resources count as present only when at least one gift icon exists and the big-gift
        // folder exists with nonzero length.
        boolean resourceNoExists = !(countDownloadedIcons() != 0 && file.exists() && file.length() > 0);
        long updateIntervalInSecs = 60 * 5; // seconds
        // shouldUpdate is true while the last update is under 300 seconds old. For example, 120 s
        // after it, with resources present, refresh returns without a request.
        boolean shouldUpdate = (System.currentTimeMillis() - lastUpdateTime) / 1000 < updateIntervalInSecs;
        if (shouldUpdate && !resourceNoExists) return;
        ApiClient.getInstance()
                .getAppConfig(new HttpCallback<AppConfig>() {
                    @Override
                    protected void onSuccess(int result, AppConfig appConfig) {
                        if (result == 100 && appConfig != null) {
                            updateGiftList(appConfig);
                            updateBigGift(appConfig);
                        }
                    }
                });

    }

    /**
     * Skips the request only when the server version is not newer, the icon folder is present and
     * both in-memory lists are non-empty. A fresh process with cached files therefore still
     * reloads the lists.
     */
    private void updateGiftList(final AppConfig appConfig) {
        String path = getGiftDir();
        File file = new File(path);
        final boolean resourceExists = file.exists() && file.length() > 0;
        final int localVersion = SharedPrefs.getInt(appContext, "gift_version", 0);
        final int newVersion = appConfig.getGiftVer();

        if (newVersion <= localVersion && resourceExists && gifts.size() != 0 && homeTabs.size() != 0) {
            return;
        }

        ApiClient.getInstance()
                .getGiftList("3", new HttpCallback<String>() {
                    @Override
                    protected void onSuccess(int result, String msg) {
                        if (result != 100) return;
                        try {
                            JSONObject object = new JSONObject(msg);
                            if (object.has("giftList"))
                                gifts = JsonUtils.fromJsonList(object.getString("giftList"), Gift[].class);
                            if (object.has("tabList"))
                                homeTabs = JsonUtils.fromJsonList(object.getString("tabList"), HomeTab[].class);
                            // The lists are replaced even when the files are current. Icons are
                            // downloaded again only for a newer version or a missing folder.
                            if (newVersion <= localVersion && resourceExists) {
                                return;
                            }
                            new Thread() {
                                @Override
                                public void run() {
                                    String dir = getGiftDir();
                                    for (Gift gift : gifts) {
                                        downloadFile(gift.getIcon(), dir + "/" + gift.getGiftId() + ".png");
                                    }
                                    // Every icon is fetched again, overwriting existing files. The
                                    // version and lastUpdateTime are saved only if the folder
                                    // holds at least as many non-empty files as there are gifts.
                                    if (countDownloadedIcons() < gifts.size()) return;
                                    lastUpdateTime = System.currentTimeMillis();
                                    SharedPrefs.putInt(appContext, "gift_version", newVersion);
                                }
                            }.start();
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                });
    }

    private void updateBigGift(final AppConfig appConfig) {
        final String bigGiftPath = getBigGiftDir();
        File file = new File(bigGiftPath);
        boolean resourceExists = file.exists() && file.length() > 0;
        final int localVersion = SharedPrefs.getInt(appContext, "big_gift_version", 0);
        final int newVersion = appConfig.getBigGift().getVersion();

        // Returns when the stored big-gift version is current and the folder exists; otherwise the
        // folder is created, and the method gives up if that fails.
        if (newVersion <= localVersion && resourceExists) {
            return;
        }

        if (!file.exists()) {
            if (!file.mkdirs()) return;
        }
        new Thread() {
            @Override
            public void run() {
                String dir = bigGiftPath;
                BigGiftConfig bigGift = appConfig.getBigGift();
                // Download configuration file
                String url = bigGift.getConfig() + "?" + bigGift.getVersion();
                boolean success;
                boolean complete = true;
                File targetFile;
                try {
                    URL path = new URL(bigGift.getConfig());
                    String fileName = new File(path.getFile()).getName();
                    if (!downloadFile(url, dir + "/" + fileName)) complete = false;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    complete = false;
                }
                // Download and unpack missing gift resources
                for (String name : bigGift.getGiftRange()) {
                    String filePath = dir + "/" + name;
                    targetFile = new File(filePath);
                    // Files already on disk are skipped, so a bundle from an earlier run is
                    // neither fetched nor unzipped again. Each new bundle is unzipped into the
                    // same folder.
                    if (targetFile.exists()) continue;
                    url = bigGift.getPath() + name;
                    success = downloadFile(url, filePath);
                    if (success) {
                        FileUtils.unzip(filePath, dir + "/");
                    } else {
                        complete = false;
                    }
                }
                // Any failed download leaves the old version stored, so the next refresh tries
                // again.
                if (complete) SharedPrefs.putInt(appContext, "big_gift_version", newVersion);
            }
        }.start();
    }

    /**
     * Returns true only for an HTTP 200 response whose body IoUtils.writeToPath reports as
     * written. Other statuses, malformed URLs and I/O errors give false. Only a 3-second connect
     * timeout is set, and the finally block releases the stream and the connection on every path.
     */
    private boolean downloadFile(String urlPath, String targetPath) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        boolean success;
        try {
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
                success = IoUtils.writeToPath(inputStream, targetPath);
            } else {
                success = false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e1) {
            e1.printStackTrace();
            success = false;
        } finally {
            IoUtils.closeQuietly(inputStream);
            if (connection != null) connection.disconnect();
        }
        return success;
    }

    /**
     * Get the gift tabs.
     */
    public List<HomeTab> getHomeTabs() {
        return homeTabs;
    }

    /**
     * Group by gift category
     */
    public LinkedHashMap<HomeTab, List<Gift>> groupGiftsByTab(List<HomeTab> homeTabs) {
        return groupGifts(homeTabs, getGifts());
    }

    /**
     * Returns null if either list is null. Every tab gets an entry, in tab order, even when it has
     * no gifts. Each gift goes to the first tab with an equal tabid and is left out if none
     * matches.
     */
    public static LinkedHashMap<HomeTab, List<Gift>> groupGifts(List<HomeTab> tabList, List<Gift> giftList) {
        if (tabList == null || giftList == null) return null;
        LinkedHashMap<HomeTab, List<Gift>> groups = new LinkedHashMap<>();
        List<Gift> giftL;
        // Initialize without data
        if (groups.size() < tabList.size()) {
            for (HomeTab tab : tabList) {
                groups.put(tab, new ArrayList<Gift>());
            }
        }
        for (Gift gift : giftList) {
            for (HomeTab tab : tabList) {
                if (gift.getTabid() == tab.getTabid()) {
                    giftL = groups.get(tab);
                    giftL.add(gift);
                    break;
                }
            }
        }
        return groups;
    }

    /**
     * Zeroing both stored versions and lastUpdateTime makes the following refresh request the
     * config and treat both resource sets as outdated.
     */
    public void reset() {
        lastUpdateTime = 0;
        SharedPrefs.putInt(appContext, "gift_version", 0);
        SharedPrefs.putInt(appContext, "big_gift_version", 0);
        refresh();
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    /**
     * Collects the gifts whose islock value is 1, in list order. Returns an empty list, never
     * null, when no gifts are loaded.
     */
    public List<Gift> getLockedGifts() {
        List<Gift> specialGifts = new ArrayList<>();
        if (gifts != null && gifts.size() > 0) {
            for (Gift gift : getGifts()) {
                if (gift.getIslock() == 1) {
                    specialGifts.add(gift);
                }
            }
        }
        return specialGifts;
    }

    /**
     * Uses the same naming as the icon downloads, giftId.png inside the gift folder. The file may
     * not exist yet.
     */
    public String getGiftIconPath(int giftId) {
        return getGiftDir() + "/" + giftId + ".png";
    }

    // Count resources downloaded by GiftManager
    private int countDownloadedIcons() {
        File giftFolder = new File(getGiftDir());
        if (!giftFolder.exists() || giftFolder.length() == 0) {
            return 0;
        }
        File[] files = giftFolder.listFiles();
        if (files == null || files.length == 0) {
            return 0;
        }
        int size = 0;
        for (File file : files) {
            if (!file.isDirectory() && file.length() > 0) size++;
        }
        return size;
    }

    /**
     * Linear search of the loaded list. Returns null when the id is unknown or nothing is loaded
     * yet.
     */
    public Gift findGift(int giftId) {
        for (Gift gift : gifts) {
            if (gift.getGiftId() == giftId) {
                return gift;
            }
        }
        return null;
    }

    private String getGiftDir() {
        File cacheFolder = FileUtils.getCacheDirectory(appContext, "gift");
        return cacheFolder.getAbsolutePath();
    }

    public String getBigGiftDir() {
        File cacheFolder = FileUtils.getCacheDirectory(appContext, "big_gift");
        return cacheFolder.getAbsolutePath();
    }

    public String getRoomTipImageDir() {
        File cacheFolder = FileUtils.getCacheDirectory(appContext, "roomTipImage");
        return cacheFolder.getAbsolutePath();
    }
}
