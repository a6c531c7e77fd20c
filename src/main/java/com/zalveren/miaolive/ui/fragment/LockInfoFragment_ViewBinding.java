/*
 * Connects LockInfoFragment's annotated view fields to views found under a root view and sends
 * clicks on the select-gift image, the choose text and the confirm text to the fragment's onClick.
 * The constructor fills every field and installs the three click listeners. unbind then clears the
 * fields and detaches those listeners, and may run only once per binding.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.ui.view.PasswordInputView;

import mg.com.mlive.mliveapp.R;

public class LockInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings are already
   * cleared.
   */
  private LockInfoFragment target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners.
   */
  private View selectGiftView;

  private View confirmView;

  private View chooseView;

  @UiThread
  public LockInfoFragment_ViewBinding(final LockInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // description string names the field in that error.
    target.clPasswordLayout = Utils.findRequiredViewAsType(source, R.id.LockInfoView_clPasswordLayout, "field 'clPasswordLayout'", ConstraintLayout.class);
    target.llLineLayout = Utils.findRequiredViewAsType(source, R.id.LockInfoView_llLineLayout, "field 'llLineLayout'", LinearLayout.class);
    target.clGiftLayout = Utils.findRequiredViewAsType(source, R.id.LockInfoView_clGiftLayout, "field 'clGiftLayout'", ConstraintLayout.class);
    target.clInputCoinLayout = Utils.findRequiredViewAsType(source, R.id.LockInfoView_clInputCoinLayout, "field 'clInputCoinLayout'", ConstraintLayout.class);
    target.rlUserSendGiftLayout = Utils.findRequiredViewAsType(source, R.id.LockInfoView_rlSendGiftLayout, "field 'rlUserSendGiftLayout'", RelativeLayout.class);
    target.tvUserCouponCount = Utils.findRequiredViewAsType(source, R.id.LockInfoView_tvUserCouponCount, "field 'tvUserCouponCount'", TextView.class);
    target.passwordInputView = Utils.findRequiredViewAsType(source, R.id.LockInfoView_PasswordInputView, "field 'passwordInputView'", PasswordInputView.class);
    target.tvNextTip = Utils.findRequiredViewAsType(source, R.id.LockInfoView_tvAnd, "field 'tvNextTip'", TextView.class);
    // This view is both a field and a click source, so it is found once and then cast to the field
    // type.
    view = Utils.findRequiredView(source, R.id.LockInfoView_ivSelectGift, "field 'ivSelectGift' and method 'onClick'");
    target.ivSelectGift = Utils.castView(view, R.id.LockInfoView_ivSelectGift, "field 'ivSelectGift'", SimpleDraweeView.class);
    selectGiftView = view;
    // A DebouncingOnClickListener ignores further clicks until a reset posted to the main thread
    // has run, so a double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvGiftCount = Utils.findRequiredViewAsType(source, R.id.LockInfoView_tvGiftCount, "field 'tvGiftCount'", TextView.class);
    target.etInputCoin = Utils.findRequiredViewAsType(source, R.id.LockInfoView_etInputCoin, "field 'etInputCoin'", EditText.class);
    target.ivUserSendGift = Utils.findRequiredViewAsType(source, R.id.LockInfoView_ivUserSendGift, "field 'ivUserSendGift'", SimpleDraweeView.class);
    target.tvUserSendGiftCount = Utils.findRequiredViewAsType(source, R.id.LockInfoView_tvUserSendGiftCount, "field 'tvUserSendGiftCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.LockInfoView_tvConfirm, "field 'tvConfirm' and method 'onClick'");
    target.tvConfirm = Utils.castView(view, R.id.LockInfoView_tvConfirm, "field 'tvConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.payAgainTipLayout = Utils.findRequiredViewAsType(source, R.id.pay_again_tip_layout, "field 'payAgainTipLayout'", LinearLayout.class);
    target.currentModeTipLayout = Utils.findRequiredViewAsType(source, R.id.current_mode_tip_layout, "field 'currentModeTipLayout'", RelativeLayout.class);
    target.currentModeTv = Utils.findRequiredViewAsType(source, R.id.current_mode_tv, "field 'currentModeTv'", TextView.class);
    target.againCouponCountTv = Utils.findRequiredViewAsType(source, R.id.again_coupon_count_tv, "field 'againCouponCountTv'", TextView.class);
    target.againGiftCountTv = Utils.findRequiredViewAsType(source, R.id.again_gift_count_tv, "field 'againGiftCountTv'", TextView.class);
    target.againSelectGiftSd = Utils.findRequiredViewAsType(source, R.id.again_select_gift_sd, "field 'againSelectGiftSd'", SimpleDraweeView.class);
    // The choose text has no field in the fragment, only a click handler, so it is looked up
    // without a cast.
    view = Utils.findRequiredView(source, R.id.LockInfoView_tvChoose, "method 'onClick'");
    chooseView = view;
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
    LockInfoFragment target = this.target;
    // A second call to unbind throws because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the fragment no longer holds references to the views after unbind.
    target.clPasswordLayout = null;
    target.llLineLayout = null;
    target.clGiftLayout = null;
    target.clInputCoinLayout = null;
    target.rlUserSendGiftLayout = null;
    target.tvUserCouponCount = null;
    target.passwordInputView = null;
    target.tvNextTip = null;
    target.ivSelectGift = null;
    target.tvGiftCount = null;
    target.etInputCoin = null;
    target.ivUserSendGift = null;
    target.tvUserSendGiftCount = null;
    target.tvConfirm = null;
    target.payAgainTipLayout = null;
    target.currentModeTipLayout = null;
    target.currentModeTv = null;
    target.againCouponCountTv = null;
    target.againGiftCountTv = null;
    target.againSelectGiftSd = null;

    // Removing the listeners drops the views' references to the binding and, through it, to the
    // fragment.
    selectGiftView.setOnClickListener(null);
    selectGiftView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    chooseView.setOnClickListener(null);
    chooseView = null;
  }
}
