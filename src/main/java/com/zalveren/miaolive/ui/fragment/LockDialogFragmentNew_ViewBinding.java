/*
 * Binds LockDialogFragmentNew's annotated view fields for ButterKnife: the constructor looks up
 * each id in the inflated view and casts it to the field's type, and unbind sets those fields back
 * to null. Utils.findRequiredViewAsType throws with a message naming the field when a view is
 * missing or of the wrong type, so the layout must contain every id listed here.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import mg.com.mlive.mliveapp.R;

public class LockDialogFragmentNew_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are bound; unbind clears it so that a second unbind call is
   * detected.
   */
  private LockDialogFragmentNew target;

  @UiThread
  public LockDialogFragmentNew_ViewBinding(LockDialogFragmentNew target, View source) {
    this.target = target;

    target.etFirst = Utils.findRequiredViewAsType(source, R.id.et_first, "field 'etFirst'", EditText.class);
    target.etSecond = Utils.findRequiredViewAsType(source, R.id.et_second, "field 'etSecond'", EditText.class);
    target.etThird = Utils.findRequiredViewAsType(source, R.id.et_third, "field 'etThird'", EditText.class);
    target.etFour = Utils.findRequiredViewAsType(source, R.id.et_four, "field 'etFour'", EditText.class);
    target.llVJLayout = Utils.findRequiredViewAsType(source, R.id.Lock_llVJLayout, "field 'llVJLayout'", LinearLayout.class);
    target.llUnLockLayout = Utils.findRequiredViewAsType(source, R.id.Lock_llUnLockLayout, "field 'llUnLockLayout'", LinearLayout.class);
    target.ivSelectGift = Utils.findRequiredViewAsType(source, R.id.Lock_ivSelectGift, "field 'ivSelectGift'", SimpleDraweeView.class);
    target.tvSelectGiftCount = Utils.findRequiredViewAsType(source, R.id.Lock_tvSelectGiftCount, "field 'tvSelectGiftCount'", TextView.class);
    target.etInputCoupon = Utils.findRequiredViewAsType(source, R.id.Lock_inputCoupon, "field 'etInputCoupon'", EditText.class);
    target.rlGiftLayout = Utils.findRequiredViewAsType(source, R.id.Lock_rlGiftLayout, "field 'rlGiftLayout'", RelativeLayout.class);
    target.ivSendGift = Utils.findRequiredViewAsType(source, R.id.Lock_ivGiftSend, "field 'ivSendGift'", SimpleDraweeView.class);
    target.tvGiftAmount = Utils.findRequiredViewAsType(source, R.id.Lock_tvGiftAmount, "field 'tvGiftAmount'", TextView.class);
    target.tvGiftTip = Utils.findRequiredViewAsType(source, R.id.Lock_tvGiftTip, "field 'tvGiftTip'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.Lock_confirm, "field 'tvConfirm'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws because target was cleared by the first; nulling each field drops the
    // fragment's references to the views.
    LockDialogFragmentNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFirst = null;
    target.etSecond = null;
    target.etThird = null;
    target.etFour = null;
    target.llVJLayout = null;
    target.llUnLockLayout = null;
    target.ivSelectGift = null;
    target.tvSelectGiftCount = null;
    target.etInputCoupon = null;
    target.rlGiftLayout = null;
    target.ivSendGift = null;
    target.tvGiftAmount = null;
    target.tvGiftTip = null;
    target.tvConfirm = null;
  }
}
