// Stand-in for the maker's player module (com.zalveren.rtmpplay, not in the tree): IjkVideoView,
// the surface a player plays into. Video device: nothing is decoded or drawn into it.
package com.zalveren.rtmpplay.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IjkVideoView extends FrameLayout {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
