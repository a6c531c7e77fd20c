// Stand-in for the maker's camera and RTMP push module (com.example.pusher, not in the tree):
// LivePusher. Camera device: nothing is captured, encoded or sent. It keeps the values it is set,
// checks the camera and microphone permissions as the real pusher must, and reports a push as
// started (or failed, or stopped) to its listener on the main thread.
package com.example.pusher;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class LivePusher {

    public static final int STATUS_STARTED = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_FAILED = -1;
    public static final int PERMISSION_CAMERA = 1;
    public static final int PERMISSION_AUDIO = 2;

    public interface OnPushListener {
        void onStatusChanged(int status);

        void onPermissionDenied(int status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final FrameLayout previewContainer;
    private final int captureWidth;
    private final int captureHeight;
    private final int maxRate;
    private OnPushListener listener;
    private int frameRate = 15;
    private boolean previewing;
    private boolean paused;
    private String pushingUrl;
    private boolean released;

    private String style;
    private float buffing;
    private float whitening;
    private float rose;
    private float channel;
    private float largeEyes;
    private float chin;
    private int smallFace;

    public LivePusher(Activity activity, FrameLayout previewContainer, int captureWidth, int captureHeight, int maxRate) {
        this.activity = activity;
        this.previewContainer = previewContainer;
        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
        this.maxRate = maxRate;
    }

    public void setListener(OnPushListener listener) {
        this.listener = listener;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Opens the camera preview; without the camera or microphone permission it reports
     * onPermissionDenied instead.
     */
    public void startPreview() {
        if (released) {
            return;
        }
        if (!granted(Manifest.permission.CAMERA)) {
            denied(PERMISSION_CAMERA);
            return;
        }
        if (!granted(Manifest.permission.RECORD_AUDIO)) {
            denied(PERMISSION_AUDIO);
            return;
        }
        previewing = true;
    }

    /**
     * Pushes to the given URL; a URL that is not an RTMP address fails.
     */
    public void startPush(String url) {
        if (released) {
            return;
        }
        if (url == null || !url.toLowerCase().startsWith("rtmp")) {
            pushingUrl = null;
            report(STATUS_FAILED);
            return;
        }
        if (!previewing) {
            startPreview();
            if (!previewing) {
                return;
            }
        }
        pushingUrl = url;
        paused = false;
        report(STATUS_STARTED);
    }

    public void stopPush() {
        if (pushingUrl != null) {
            pushingUrl = null;
            report(STATUS_STOPPED);
        }
    }

    /** Stops the push and closes the preview. */
    public void stop() {
        stopPush();
        previewing = false;
    }

    /** Stops everything for good, as when the anchor suspends the live. */
    public void shutdown() {
        stop();
        paused = false;
    }

    public void release() {
        stop();
        released = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** The frame rate being sent: the set rate while pushing, 0 otherwise. */
    public int getCurrentFps() {
        return pushingUrl != null && !paused ? frameRate : 0;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setBuffing(float buffing) {
        this.buffing = buffing;
    }

    public void setWhitening(float whitening) {
        this.whitening = whitening;
    }

    public void setRose(float rose) {
        this.rose = rose;
    }

    public void setChannel(float channel) {
        this.channel = channel;
    }

    public void setLargeEyes(float largeEyes) {
        this.largeEyes = largeEyes;
    }

    public void setChin(float chin) {
        this.chin = chin;
    }

    public void setSmallFace(int smallFace) {
        this.smallFace = smallFace;
    }

    private boolean granted(String permission) {
        return activity != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void denied(final int which) {
        final OnPushListener target = listener;
        if (target != null) {
            target.onPermissionDenied(which);
        }
    }

    private void report(final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnPushListener target = listener;
                if (target != null) {
                    target.onStatusChanged(status);
                }
            }
        });
    }
}
