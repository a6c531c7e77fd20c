/*
 * Butter Knife view binding for LiveDialogFragment. The constructor finds each view by id in the
 * inflated source, stores the bound fields on the target, and gives every clickable view a
 * debounced listener that forwards to target.onClick. The clickable views are also kept in this
 * object so unbind can remove their listeners and clear the target's fields. The constructor runs
 * on the UI thread after inflation, and unbind may run only once.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class LiveDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind also uses it to detect a second call.
   */
  private LiveDialogFragment target;

  /**
   * The seven clickable views are held here only so unbind can clear their click listeners.
   */
  private View beautyView;
  private View locateView;
  private View lockView;
  private View facebookView;
  private View gameView;
  private View startView;
  private View closeView;

  @UiThread
  public LiveDialogFragment_ViewBinding(final LiveDialogFragment target, View source) {
    this.target = target;

    // Butter Knife's required lookups fail at bind time if the id is missing or the view has the
    // wrong type. The quoted text names the field in that error.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.LiveDialog_ivBeauty, "field 'ivBeauty' and method 'onClick'");
    target.ivBeauty = Utils.castView(view, R.id.LiveDialog_ivBeauty, "field 'ivBeauty'", ImageView.class);
    beautyView = view;
    // Butter Knife's debouncing listener drops a click that follows too closely on an earlier one,
    // so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.LiveDialog_ivLocate, "field 'ivLocate' and method 'onClick'");
    target.ivLocate = Utils.castView(view, R.id.LiveDialog_ivLocate, "field 'ivLocate'", ImageView.class);
    locateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.LiveDialog_tvLock, "field 'tvLock' and method 'onClick'");
    target.tvLock = Utils.castView(view, R.id.LiveDialog_tvLock, "field 'tvLock'", TextView.class);
    lockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.LiveDialog_tvFacebook, "field 'tvFacebook' and method 'onClick'");
    target.tvFacebook = Utils.castView(view, R.id.LiveDialog_tvFacebook, "field 'tvFacebook'", TextView.class);
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.LiveDialog_tvGame, "field 'tvGame' and method 'onClick'");
    target.tvGame = Utils.castView(view, R.id.LiveDialog_tvGame, "field 'tvGame'", TextView.class);
    gameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Start and close have no field on the target; they are bound only for their click handling.
    view = Utils.findRequiredView(source, R.id.LiveDialog_tvStart, "method 'onClick'");
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.LiveDialog_ivClose, "method 'onClick'");
    closeView = view;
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
    LiveDialogFragment target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the view fields on the target lets the fragment outlive its views without holding
    // onto them.
    target.rootView = null;
    target.ivBeauty = null;
    target.ivLocate = null;
    target.tvLock = null;
    target.tvFacebook = null;
    target.tvGame = null;

    // Removing the listeners breaks the link from each view back to the target through the
    // anonymous listener.
    beautyView.setOnClickListener(null);
    beautyView = null;
    locateView.setOnClickListener(null);
    locateView = null;
    lockView.setOnClickListener(null);
    lockView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    gameView.setOnClickListener(null);
    gameView = null;
    startView.setOnClickListener(null);
    startView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
