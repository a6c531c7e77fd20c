package com.zalveren.miaolive.model;

/**
 * A recommended short video.
 */
public class VideoInfo {

    private String videoPicUrl;

    public String getVideoPicUrl() {
        return videoPicUrl;
    }
}
