/*
 * SVGA playback callback whose repeat and step events default to no-ops, so implementers override
 * only the other callbacks.
 */
package com.zalveren.miaolive.callback;

import com.opensource.svgaplayer.SVGACallback;

public interface SvgaRepeatListener extends SVGACallback {

    @Override
    default void onRepeat() {

    }

    @Override
    default void onStep(int i, double v) {

    }
}
