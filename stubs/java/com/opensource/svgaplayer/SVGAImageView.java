// Stand-in for SVGAPlayer (not served): SVGAImageView. Plays the animation of its SVGADrawable
// by its timing (frames at the file's frame rate, the set number of loops) and reports each step,
// repeat and the end to its callback on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    /** 0 plays for ever. */
    private int loops;
    private int loopsPlayed;
    private Runnable ticker;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    /**
     * Starts from the first frame; does nothing while the drawable is not an SVGADrawable.
     */
    public void startAnimation() {
        stopTicker();
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        final SVGADrawable svga = (SVGADrawable) drawable;
        final int frames = Math.max(1, svga.videoItem.frames);
        final long frameMillis = 1000L / Math.max(1, svga.videoItem.fps);
        loopsPlayed = 0;
        svga.currentFrame = 0;
        ticker = new Runnable() {
            @Override
            public void run() {
                SVGACallback target = callback;
                if (target != null) {
                    target.onStep(svga.currentFrame, (svga.currentFrame + 1) / (double) frames);
                }
                if (svga.currentFrame + 1 < frames) {
                    svga.currentFrame++;
                    handler.postDelayed(this, frameMillis);
                    return;
                }
                loopsPlayed++;
                if (loops <= 0 || loopsPlayed < loops) {
                    svga.currentFrame = 0;
                    if (target != null) {
                        target.onRepeat();
                    }
                    handler.postDelayed(this, frameMillis);
                } else {
                    ticker = null;
                    if (target != null) {
                        target.onFinished();
                    }
                }
            }
        };
        handler.postDelayed(ticker, frameMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTicker();
        super.onDetachedFromWindow();
    }

    private void stopTicker() {
        if (ticker != null) {
            handler.removeCallbacks(ticker);
            ticker = null;
        }
    }
}
