// Stand-in for SVGAPlayer (not served): SVGACallback, the playback callbacks of SVGAImageView.
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
