/*
 * A subclass of IjkVideoView whose constructor only forwards to the parent; it adds four private
 * fields with initial values and nothing else.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalveren.rtmpplay.media.IjkVideoView;

public class VideoView extends IjkVideoView {

    private int defaultPosition = -11;
    private int currentPosition = -11;

    private boolean enableControls = true;
    private boolean showControls = true;


    public VideoView(Context context, AttributeSet attrs) {
       super(context, attrs);

    }

}
