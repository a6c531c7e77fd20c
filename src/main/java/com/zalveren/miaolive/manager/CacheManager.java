/*
 * Clears the app's cache folder and the image caches, then reports the freed size in a toast. The
 * context passed to the first getInstance call is kept and used for every later call; contexts
 * passed later are ignored.
 */
package com.zalveren.miaolive.manager;

import android.content.Context;
import android.widget.Toast;

import com.zalveren.miaolive.util.FileUtils;

import mg.com.mlive.mliveapp.R;

public class CacheManager {

    private static CacheManager instance;
    private static Context appContext;

    private CacheManager() {
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                    appContext = context;
                }
            }
        }
        return instance;
    }

    public void clearCache() {
        // Size is measured before deleting so the toast can show how much was freed. GiftManager
        // is reset only when something was deleted; that zeroes its stored versions and starts a
        // new fetch of the gift files.
        long size = FileUtils.getFolderSize(FileUtils.getCacheDirectory(appContext, "/"));
        String sizeStr = FileUtils.formatFileSize(size);
        if (size > 0) {
            FileUtils.deleteRecursively(FileUtils.getCacheDirectory(appContext, "/"));
            GiftManager.getInstance(appContext).reset();
        }
        clearImageCache();
        Toast.makeText(appContext, appContext.getString(R.string.clear_success, sizeStr), Toast.LENGTH_SHORT).show();
    }

    private void clearImageCache() {
        // The image caches are cleared even when the cache folder was already empty.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
    }

}
