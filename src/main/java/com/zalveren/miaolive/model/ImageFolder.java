package com.zalveren.miaolive.model;

import java.util.ArrayList;

/**
 * A folder of the picker: its name, the image shown for it and its images.
 */
public class ImageFolder {

    public String name;
    public ImageItem cover;
    public ArrayList<ImageItem> images;
}
