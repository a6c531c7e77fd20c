/*
 * Binds a popup layout to a VJControlPopupwindow target. The constructor looks up three required
 * views, stores two of them in target fields, and sends clicks on all three to target.onClick
 * through debouncing listeners. It keeps its own references to the three views so that unbind can
 * detach the listeners later, and unbind may run only once.
 */
package com.zalveren.miaolive.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class VJControlPopupwindow_ViewBinding implements Unbinder {
  private VJControlPopupwindow target;

  private View viewWatchLive;

  private View viewSetMainMic;

  private View viewCancel;

  @UiThread
  public VJControlPopupwindow_ViewBinding(VJControlPopupwindow target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if source has no view with this id; the description string only names
    // the expected field and method in that error.
    view = Utils.findRequiredView(source, R.id.PopupWindowVjControl_tvWatchLive, "field 'tvWatchLive' and method 'onClick'");
    target.tvWatchLive = Utils.castView(view, R.id.PopupWindowVjControl_tvWatchLive, "field 'tvWatchLive'", TextView.class);
    viewWatchLive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.PopupWindowVjControl_tvSetMainMic, "field 'tvSetMainMic' and method 'onClick'");
    target.tvSetMainMic = Utils.castView(view, R.id.PopupWindowVjControl_tvSetMainMic, "field 'tvSetMainMic'", TextView.class);
    viewSetMainMic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The cancel view gets a click listener but no target field, so only viewCancel keeps it
    // reachable for unbind.
    view = Utils.findRequiredView(source, R.id.PopupWindowVjControl_tvCancel, "method 'onClick'");
    viewCancel = view;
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
    VJControlPopupwindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before anything is cleared, so a second unbind call fails the check above
    // and throws.
    this.target = null;

    target.tvWatchLive = null;
    target.tvSetMainMic = null;

    // Each listener's closure holds target, so listeners are removed before the view references
    // are dropped; otherwise the views would keep the target reachable.
    viewWatchLive.setOnClickListener(null);
    viewWatchLive = null;
    viewSetMainMic.setOnClickListener(null);
    viewSetMainMic = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
