/*
 * Connects the three choice images of the lock-way dialog to its onClick handler and detaches them
 * again on unbind. The constructor looks up each view, keeps it in a field and installs a
 * ButterKnife debouncing listener that forwards the tap to the fragment. unbind nulls the target
 * first, so a second call throws IllegalStateException.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class SelectLockRoomWayFragment_ViewBinding implements Unbinder {
  private SelectLockRoomWayFragment target;

  private View viewGift;

  private View viewGiftCoupon;

  private View viewCoupon;

  @UiThread
  public SelectLockRoomWayFragment_ViewBinding(SelectLockRoomWayFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the id is absent from the inflated
    // layout.
    view = Utils.findRequiredView(source, R.id.SelectLockWay_ivGift, "method 'onClick'");
    viewGift = view;
    // DebouncingOnClickListener suppresses rapid repeated taps, so a double tap cannot run onClick
    // twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.SelectLockWay_ivGiftCoupon, "method 'onClick'");
    viewGiftCoupon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.SelectLockWay_ivCoupon, "method 'onClick'");
    viewCoupon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners lets the views stop holding a reference to the fragment.
    viewGift.setOnClickListener(null);
    viewGift = null;
    viewGiftCoupon.setOnClickListener(null);
    viewGiftCoupon = null;
    viewCoupon.setOnClickListener(null);
    viewCoupon = null;
  }
}
