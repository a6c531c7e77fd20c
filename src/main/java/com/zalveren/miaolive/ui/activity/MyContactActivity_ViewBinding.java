/*
 * Connects MyContactActivity's annotated fields to views found under a source view, and later
 * undoes that. The constructor looks up each view by id and fails if one is missing or of the
 * wrong type. It also puts a debounced listener on the submit button that forwards to the
 * activity's onClick. unbind nulls every field and that listener, and can succeed only once.
 */
package com.zalveren.miaolive.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import mg.com.mlive.mliveapp.R;

public class MyContactActivity_ViewBinding implements Unbinder {
  private MyContactActivity target;

  /**
   * Kept so that unbind can detach the click listener after the target's fields have been cleared.
   */
  private View submitView;

  @UiThread
  public MyContactActivity_ViewBinding(final MyContactActivity target, View source) {
    this.target = target;

    target.contactNameEt = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactNameEt'", TextInputEditText.class);
    target.contactPhoneEt = Utils.findRequiredViewAsType(source, R.id.contact_phone, "field 'contactPhoneEt'", TextInputEditText.class);
    target.contactMailEt = Utils.findRequiredViewAsType(source, R.id.contact_mail, "field 'contactMailEt'", TextInputEditText.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.contact_rg, "field 'mRadioGroup'", RadioGroup.class);
    target.contactMsgIdEt = Utils.findRequiredViewAsType(source, R.id.contact_msg_id, "field 'contactMsgIdEt'", TextInputEditText.class);
    // The button is looked up once and then cast, so one lookup serves both the field and the
    // listener; the description string names both in any failure message.
    View view = Utils.findRequiredView(source, R.id.contact_submit_bt, "field 'contactSubmit' and method 'onClick'");
    target.contactSubmit = Utils.castView(view, R.id.contact_submit_bt, "field 'contactSubmit'", AppCompatButton.class);
    submitView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a rapid double tap produces one onClick and one submission.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.lineRb = Utils.findRequiredViewAsType(source, R.id.contact_line_rb, "field 'lineRb'", RadioButton.class);
    target.weChatRb = Utils.findRequiredViewAsType(source, R.id.contact_wechat_rb, "field 'weChatRb'", RadioButton.class);
    target.talkRb = Utils.findRequiredViewAsType(source, R.id.contact_talk_rb, "field 'talkRb'", RadioButton.class);
    target.appRb = Utils.findRequiredViewAsType(source, R.id.contact_app_rb, "field 'appRb'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyContactActivity target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactNameEt = null;
    target.contactPhoneEt = null;
    target.contactMailEt = null;
    target.mRadioGroup = null;
    target.contactMsgIdEt = null;
    target.contactSubmit = null;
    target.lineRb = null;
    target.weChatRb = null;
    target.talkRb = null;
    target.appRb = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}
