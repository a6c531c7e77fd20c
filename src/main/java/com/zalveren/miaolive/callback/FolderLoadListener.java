/*
 * Callback that delivers the list of image folders once loading ends.
 */
package com.zalveren.miaolive.callback;

import com.zalveren.miaolive.model.ImageFolder;

import java.util.List;

public interface FolderLoadListener {
    void onFoldersLoaded(List<ImageFolder> folders);
}
