/*
 * Holds video push settings: minimum and maximum bitrate, frame rate, and maximum capture width
 * and height. There are two sources. getInstance returns one process-wide default with max rate
 * 800, capture 360x640, and zero min rate and frame. The public constructor builds fresh instances
 * decoded from a 20-byte buffer. Only the capture size can change afterwards, through
 * setCaptureDpi.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.util.ByteUtils;

public class LiveParameter {
    private static LiveParameter liveParameter;

    /**
     * 要求用户发送的最小码率
     */
    private int minRate;
    /**
     * 要求用户发送的最大码率
     */
    private int maxRate = 800;
    /**
     * 要求用户发送数据帧率
     */
    private int frame;
    /**
     * 要求采集的最大分辨率宽
     */
    private int captureWidth = 360;
    /**
     * 要求采集的最大分辨率高
     */
    private int captureHeight = 640;

    private LiveParameter() {
    }


    /**
     * Reads five consecutive ints at offsets 0, 4, 8, 12 and 16, replacing every field default.
     */
    public LiveParameter(byte[] buffer) {
        minRate = ByteUtils.readInt(buffer, 0);
        maxRate = ByteUtils.readInt(buffer, 4);
        frame = ByteUtils.readInt(buffer, 8);
        captureWidth = ByteUtils.readInt(buffer, 12);
        captureHeight = ByteUtils.readInt(buffer, 16);
    }


    /**
     * The second null check inside the lock keeps two threads that both passed the first check
     * from each creating an instance.
     */
    public static LiveParameter getInstance() {
        if (liveParameter == null) {
            synchronized (AppConfigManager.class) {
                if (liveParameter == null) {
                    liveParameter = new LiveParameter();
                }
            }
        }
        return liveParameter;
    }

    /**
     * Sets both capture dimensions in one call. For example, 720 and 1280 replace the defaults of
     * 360 and 640.
     */
    public void setCaptureDpi(int captureWidth, int captureHeight) {
        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
    }

    public int getMinRate() {
        return minRate;
    }

    public int getMaxRate() {
        return maxRate;
    }

    public int getFrame() {
        return frame;
    }

    public int getCaptureWidth() {
        return captureWidth;
    }

    public int getCaptureHeight() {
        return captureHeight;
    }

}
