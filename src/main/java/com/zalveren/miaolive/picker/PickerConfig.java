package com.zalveren.miaolive.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalveren.miaolive.callback.ImageSelectListener;
import com.zalveren.miaolive.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The image picker's settings and its current selection, one per process. The screen that opens
 * the picker sets it up (EditProfileFragment); the picker's grid, folder list and pager read it.
 */
public class PickerConfig {

    private static PickerConfig instance;

    private ImageLoader imageLoader;
    private boolean multiSelect = true;
    private boolean showCamera = true;
    private int maxCount = 9;
    private boolean sizeLimited;
    private long maxSize;
    private boolean crop;
    private int cropWidth;
    private int cropHeight;
    private int maxWidth;
    private int maxHeight;
    private Uri takeImageUri;
    private final ArrayList<ImageItem> selectedItems = new ArrayList<>();
    private final List<ImageSelectListener> selectListeners = new ArrayList<>();

    public static PickerConfig getInstance() {
        if (instance == null) {
            synchronized (PickerConfig.class) {
                if (instance == null) {
                    instance = new PickerConfig();
                }
            }
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Whether the grid starts with the camera cell.
     */
    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * The most images one pick may select (9).
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * When true, images larger than getMaxSize() bytes can't be selected.
     */
    public boolean isSizeLimited() {
        return sizeLimited;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    /**
     * The largest width of a picked image, in pixels.
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * The live selection list; the grid adapter keeps this same instance.
     */
    public ArrayList<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Adds the item to (isAdd) or removes it from the selection and tells the listeners.
     */
    public void selectItem(int position, ImageItem item, boolean isAdd) {
        if (isAdd) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        } else {
            selectedItems.remove(item);
        }
        for (ImageSelectListener listener : new ArrayList<>(selectListeners)) {
            listener.onImageSelected(position, item, isAdd);
        }
    }

    public void addOnImageSelectedListener(ImageSelectListener listener) {
        if (listener != null && !selectListeners.contains(listener)) {
            selectListeners.add(listener);
        }
    }

    public void removeOnImageSelectedListener(ImageSelectListener listener) {
        selectListeners.remove(listener);
    }

    /**
     * Opens the camera to take a photo into a new media store entry; getTakeImageUri() names it
     * when the result (requestCode) comes back.
     */
    public void openCamera(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        takeImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (takeImageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takeImageUri);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (takeImageUri != null) {
                activity.getContentResolver().delete(takeImageUri, null, null);
            }
            takeImageUri = null;
        }
    }

    public Uri getTakeImageUri() {
        return takeImageUri;
    }
}
