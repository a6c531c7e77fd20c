package com.zalveren.miaolive.model;

import java.io.Serializable;

/**
 * An image of the picker: its file path and size in bytes. Two items are the same image when
 * their paths are equal, so a selection survives a reload of the folder.
 */
public class ImageItem implements Serializable {

    public String path;
    public long size;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ImageItem)) return false;
        String other = ((ImageItem) obj).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
