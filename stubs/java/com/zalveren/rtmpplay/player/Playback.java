// Stand-in for the maker's player module (com.zalveren.rtmpplay, not in the tree): the playback
// state shared by VideoPlayer, PlayerController and VideoPlayerHelper. Video device: nothing is
// fetched, decoded or drawn; the states a real player goes through are reported instead.
package com.zalveren.rtmpplay.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalveren.rtmpplay.media.IjkVideoView;

import java.io.File;

/**
 * play(url) reports 1 (preparing) and then 2 (playing) on the main thread. A live stream (rtmp,
 * rtsp, .flv, .m3u8) plays until stopped; any other video is a clip that ends after
 * {@link #CLIP_DURATION_MS} of playing time with 4 (completed). stop() reports 3 (stopped); a URL
 * that cannot be played (empty, an unknown scheme, a missing file) reports -1 (error).
 */
abstract class Playback {

    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_STOPPED = 3;
    static final int STATE_COMPLETED = 4;
    static final int STATE_PAUSED = 5;

    /** The length the stand-in gives a clip, as nothing is decoded to learn the real one. */
    static final int CLIP_DURATION_MS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IjkVideoView videoView;
    private String url;
    private String scaleType;
    private int state = STATE_IDLE;
    private boolean live;
    private boolean released;
    /** Uptime at which the clip was at position 0, while playing. */
    private long startUptime;
    /** Position kept while paused, stopped or completed. */
    private int heldPosition;
    /** Bumped on every change, so reports posted for an earlier one are dropped. */
    private int generation;

    Playback(Context context, IjkVideoView videoView) {
        this.videoView = videoView;
    }

    /** Forwards a state to the subclass's listener. */
    abstract void dispatchState(int state);

    void play(String url) {
        if (released) {
            return;
        }
        final int token = ++generation;
        this.url = url;
        heldPosition = 0;
        if (!isPlayable(url)) {
            state = STATE_ERROR;
            post(token, STATE_ERROR, 0);
            return;
        }
        live = isLive(url);
        state = STATE_PREPARING;
        post(token, STATE_PREPARING, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (token != generation) {
                    return;
                }
                state = STATE_PLAYING;
                startUptime = SystemClock.uptimeMillis();
                dispatch(STATE_PLAYING);
                scheduleCompletion(token, CLIP_DURATION_MS);
            }
        });
    }

    void pause() {
        if (state != STATE_PLAYING) {
            return;
        }
        heldPosition = getCurrentPosition();
        generation++;
        state = STATE_PAUSED;
    }

    void stop() {
        if (state != STATE_PREPARING && state != STATE_PLAYING && state != STATE_PAUSED) {
            return;
        }
        int token = ++generation;
        heldPosition = 0;
        state = STATE_STOPPED;
        post(token, STATE_STOPPED, 0);
    }

    void release() {
        generation++;
        released = true;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    boolean isPlaying() {
        return state == STATE_PREPARING || state == STATE_PLAYING;
    }

    String getUrl() {
        return url;
    }

    void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    /** In milliseconds; 0 for a live stream or when nothing is loaded. */
    int getDuration() {
        boolean loaded = state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
        return loaded && !live ? CLIP_DURATION_MS : 0;
    }

    /** In milliseconds from the start of the video. */
    int getCurrentPosition() {
        if (state == STATE_PLAYING) {
            long played = SystemClock.uptimeMillis() - startUptime;
            return (int) (live ? played : Math.min(played, CLIP_DURATION_MS));
        }
        return heldPosition;
    }

    boolean hasVideoView() {
        return !released && videoView != null;
    }

    private void scheduleCompletion(final int token, long delay) {
        if (live) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (token != generation) {
                    return;
                }
                heldPosition = CLIP_DURATION_MS;
                state = STATE_COMPLETED;
                dispatch(STATE_COMPLETED);
            }
        }, delay);
    }

    private void post(final int token, final int reported, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (token == generation) {
                    dispatch(reported);
                }
            }
        }, delay);
    }

    private void dispatch(int reported) {
        if (!released) {
            dispatchState(reported);
        }
    }

    private static boolean isPlayable(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "rtmp":
            case "rtmps":
            case "rtsp":
            case "http":
            case "https":
                return uri.getHost() != null && !uri.getHost().isEmpty();
            case "file":
                return uri.getPath() != null && new File(uri.getPath()).isFile();
            case "android.resource":
                return true;
            default:
                return false;
        }
    }

    private static boolean isLive(String url) {
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        return scheme.startsWith("rtmp") || scheme.equals("rtsp") || path.endsWith(".flv") || path.endsWith(".m3u8");
    }
}
