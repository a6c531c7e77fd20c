/*
 * Binds VideoFragment's five view fields by id in the Butter Knife style and clears them again on
 * unbind.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import mg.com.mlive.mliveapp.R;

public class VideoFragment_ViewBinding implements Unbinder {
  private VideoFragment target;

  @UiThread
  public VideoFragment_ViewBinding(VideoFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the view or the view has the wrong type.
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tvLoading'", TextView.class);
    target.ivWaiting = Utils.findRequiredViewAsType(source, R.id.iv_waiting, "field 'ivWaiting'", ImageView.class);
    target.llLoading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'llLoading'", LinearLayout.class);
    target.llRoomManagerBg = Utils.findRequiredViewAsType(source, R.id.ll_room_manager_bg, "field 'llRoomManagerBg'", LinearLayout.class);
    target.sdCover = Utils.findRequiredViewAsType(source, R.id.sd_bgView, "field 'sdCover'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLoading = null;
    target.ivWaiting = null;
    target.llLoading = null;
    target.llRoomManagerBg = null;
    target.sdCover = null;
  }
}
