/*
 * Holds the preview area of a locked room: a video player, a cover image, a waiting animation and
 * a loading text, each looked up by id once the layout's XML children are inflated. hide takes the
 * preview down by cancelling any pending PlayRequest, stopping the waiting animation and making
 * the layout GONE. The children must exist under these ids, and the waiting image must carry an
 * AnimationDrawable, because initViews casts it directly.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.rtmpplay.media.IjkVideoView;
import com.zalveren.rtmpplay.request.PlayRequest;

import mg.com.mlive.mliveapp.R;

public class LockRoomPreviewLayout extends RelativeLayout {
    private IjkVideoView player;
    private SimpleDraweeView cover;
    private ImageView waitingView;
    private TextView loadingText;

    private Context context;
    private AnimationDrawable waitingAnimation;
    private PlayRequest pendingRequest;
    private int pendingState = -1;

    public LockRoomPreviewLayout(Context context) {
        this(context, null);
    }

    public LockRoomPreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockRoomPreviewLayout(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        player = findViewById(R.id.lockRoomPreview_player);
        cover = findViewById(R.id.lockRoomPreview_ivCover);
        waitingView = findViewById(R.id.lockRoomPreview_ivWaiting);
        loadingText = findViewById(R.id.lockRoomPreview_tvLoading);
        waitingAnimation = (AnimationDrawable) waitingView.getDrawable();
    }

    public void hide() {
        // Returning early when already GONE makes repeated hide calls do nothing. Clearing
        // pendingRequest after cancel keeps a later hide from cancelling it twice.
        if (getVisibility() == GONE) return;
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        waitingAnimation.stop();
        waitingView.clearAnimation();
        setVisibility(GONE);
    }
}
