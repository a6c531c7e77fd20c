// Stand-in for SVGAPlayer (not served): SVGAVideoEntity, a parsed animation (its timing only).
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    final int fps;
    final int frames;

    SVGAVideoEntity(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }
}
