/*
 * Connects SVGAAnimFragment's two bound fields to views in its inflated layout and clears them
 * again. The constructor looks up each id as its type, failing with a message that names the
 * field. unbind nulls both fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.opensource.svgaplayer.SVGAImageView;
import com.zalveren.miaolive.ui.view.BigGiftTitleLayout;

import mg.com.mlive.mliveapp.R;

public class SVGAAnimFragment_ViewBinding implements Unbinder {
  private SVGAAnimFragment target;

  @UiThread
  public SVGAAnimFragment_ViewBinding(SVGAAnimFragment target, View source) {
    this.target = target;

    target.ivSvga = Utils.findRequiredViewAsType(source, R.id.iv_svga, "field 'ivSvga'", SVGAImageView.class);
    target.rlBigGiftLayout = Utils.findRequiredViewAsType(source, R.id.rl_big_gift_layout, "field 'rlBigGiftLayout'", BigGiftTitleLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SVGAAnimFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSvga = null;
    target.rlBigGiftLayout = null;
  }
}
