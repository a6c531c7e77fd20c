/*
 * Binds four layout views of the lucky-table dialog into its fields and sends taps on the close
 * and add views to its onClick, using ButterKnife's binding helpers. The constructor fills the
 * fields that onCreateView then uses, and keeps the two clickable views so unbind can detach their
 * listeners. unbind nulls the fields and listeners and throws IllegalStateException if called
 * twice.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class SelectLuckyTableFragment_ViewBinding implements Unbinder {
  private SelectLuckyTableFragment target;

  private View viewClose;

  private View viewAddRoulette;

  @UiThread
  public SelectLuckyTableFragment_ViewBinding(final SelectLuckyTableFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field description if the id is absent or the
    // view is not a LinearLayout.
    target.llTableListLayout = Utils.findRequiredViewAsType(source, R.id.SelectLuckyTable_llTableListLayout, "field 'llTableListLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.SelectLuckyTable_ivClose, "field 'ivClose' and method 'onClick'");
    // castView checks the same view against ImageView; it is also kept in viewClose so unbind can
    // remove its listener.
    target.ivClose = Utils.castView(view, R.id.SelectLuckyTable_ivClose, "field 'ivClose'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlTableList = Utils.findRequiredViewAsType(source, R.id.SelectLuckyTable_rlTableList, "field 'rlTableList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.SelectLuckyTable_tvAddRoulette, "field 'tvAddRoulette' and method 'onClick'");
    target.tvAddRoulette = Utils.castView(view, R.id.SelectLuckyTable_tvAddRoulette, "field 'tvAddRoulette'", TextView.class);
    viewAddRoulette = view;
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
    // Copying target into a local lets its fields be cleared after this.target is nulled.
    SelectLuckyTableFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops view references the fragment would otherwise keep after its view is
    // destroyed.
    target.llTableListLayout = null;
    target.ivClose = null;
    target.rlTableList = null;
    target.tvAddRoulette = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
    viewAddRoulette.setOnClickListener(null);
    viewAddRoulette = null;
  }
}
