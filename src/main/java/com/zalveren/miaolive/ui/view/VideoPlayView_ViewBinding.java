/*
 * Fills the @BindView fields of a VideoPlayView from an inflated view tree and clears them again.
 * The constructor resolves thirteen required views by id and type and assigns them straight into
 * the target's package-visible fields. unbind nulls the same fields and may run only once. This
 * binding sets no listeners; VideoPlayView.initView adds its own click listeners after
 * ButterKnife.bind.
 */
package com.zalveren.miaolive.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.rtmpplay.media.IjkVideoView;

import mg.com.mlive.mliveapp.R;

public class VideoPlayView_ViewBinding implements Unbinder {
  private VideoPlayView target;

  @UiThread
  public VideoPlayView_ViewBinding(VideoPlayView target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the id and casts the result to the given class. A missing id
    // or a view of another type makes binding fail, with the description string in the error, so
    // the layout must contain every one of these ids with the matching type.
    target.ijkVideoView = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_playerView, "field 'ijkVideoView'", IjkVideoView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_rlContainer, "field 'rlContainer'", RelativeLayout.class);
    target.rlBlank = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_rlBlank, "field 'rlBlank'", RelativeLayout.class);
    target.llBottomLayout = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_llBottom, "field 'llBottomLayout'", LinearLayout.class);
    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_ivThumb, "field 'ivThumb'", SimpleDraweeView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_tvTotalTime, "field 'tvTotalTime'", TextView.class);
    target.videoProgress = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_videoProgress, "field 'videoProgress'", ProgressBar.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_seekBar, "field 'seekBar'", SeekBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_progressBar, "field 'progressBar'", ProgressBar.class);
    target.ivStart = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_ivStartPlay, "field 'ivStart'", ImageView.class);
    target.rlIsLive = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_rlIsLive, "field 'rlIsLive'", RelativeLayout.class);
    target.ivLiveWave = Utils.findRequiredViewAsType(source, R.id.ViewVideoPlay_ivLiveWave, "field 'ivLiveWave'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated unbind fails the check above and throws, instead of
    // clearing the fields twice.
    this.target = null;

    // Only the target's references are dropped; the views themselves are not detached or changed.
    target.ijkVideoView = null;
    target.rlContainer = null;
    target.rlBlank = null;
    target.llBottomLayout = null;
    target.ivThumb = null;
    target.tvCurrentTime = null;
    target.tvTotalTime = null;
    target.videoProgress = null;
    target.seekBar = null;
    target.progressBar = null;
    target.ivStart = null;
    target.rlIsLive = null;
    target.ivLiveWave = null;
  }
}
