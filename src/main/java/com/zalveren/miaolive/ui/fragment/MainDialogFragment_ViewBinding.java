/*
 * Connects MainDialogFragment's annotated fields to the views of an inflated layout and sends taps
 * on the close button, the anchor view and the unlock icon to the fragment's onClick. The
 * constructor looks up each required view by id; ButterKnife's Utils throws if one is missing or
 * of the wrong type. unbind reverses all of this, and it can run only once per binding.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.ui.view.CountAnimatorView;
import com.zalveren.miaolive.ui.view.MainAnchorView;

import mg.com.mlive.mliveapp.R;

public class MainDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind finds null and throws.
   */
  private MainDialogFragment target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View viewClose;

  private View viewPublicAnchor;

  private View viewUnlock;

  @UiThread
  public MainDialogFragment_ViewBinding(final MainDialogFragment target, View source) {
    this.target = target;

    View view;
    target.tv_userIdx = Utils.findRequiredViewAsType(source, R.id.tv_userIdx, "field 'tv_userIdx'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewClose = view;
    // The debouncing listener filters rapid repeat taps before onClick runs its own throttle.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // The anchor view is both a bound field and a click source, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.sd_public_anchor, "field 'mainAnchorView' and method 'onClick'");
    target.mainAnchorView = Utils.castView(view, R.id.sd_public_anchor, "field 'mainAnchorView'", MainAnchorView.class);
    viewPublicAnchor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.countAnimatorView = Utils.findRequiredViewAsType(source, R.id.count_view, "field 'countAnimatorView'", CountAnimatorView.class);
    target.sdWeekStar = Utils.findRequiredViewAsType(source, R.id.webp, "field 'sdWeekStar'", SimpleDraweeView.class);
    target.tvCountDownTime = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvCountDownTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.MainDialog_ivUnlock, "field 'ivUnlock' and method 'onClick'");
    target.ivUnlock = Utils.castView(view, R.id.MainDialog_ivUnlock, "field 'ivUnlock'", ImageView.class);
    viewUnlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainDialogFragment target = this.target;
    // The target is cleared before the fields so a repeated call fails fast instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no views after its view is destroyed.
    target.tv_userIdx = null;
    target.ivClose = null;
    target.viewPager = null;
    target.mainAnchorView = null;
    target.countAnimatorView = null;
    target.sdWeekStar = null;
    target.tvCountDownTime = null;
    target.ivUnlock = null;

    // Removing the listeners drops their references back to the fragment.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewPublicAnchor.setOnClickListener(null);
    viewPublicAnchor = null;
    viewUnlock.setOnClickListener(null);
    viewUnlock = null;
  }
}
