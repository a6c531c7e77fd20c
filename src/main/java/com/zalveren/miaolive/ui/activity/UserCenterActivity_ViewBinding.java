/*
 * Connects UserCenterActivity's view fields and its onClick handler to views found in a source
 * view, and later takes those connections apart. The constructor finds each required view by id
 * and casts it to its field type. For the seven clickable ids it sets a DebouncingOnClickListener
 * that forwards to target.onClick, and it keeps those seven views in its own fields. unbind nulls
 * the activity's view fields, then clears the saved listeners, and it can run only once.
 */
package com.zalveren.miaolive.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.ui.view.GradeLevelView;

import mg.com.mlive.mliveapp.R;

public class UserCenterActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is set to null by unbind, which marks the binding as cleared.
   */
  private UserCenterActivity target;

  /**
   * Each clickable view is kept here so unbind can remove its listener after the activity's fields
   * are nulled. The guard, back and index views are reached only through these fields, because the
   * activity has no field for them.
   */
  private View viewReport;

  private View viewFollow;

  private View viewLiving;

  private View viewFamilyLayout;

  private View viewUserGuard;

  private View viewBack;

  private View viewIdxLayout;

  @UiThread
  public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception that names the field if the id is missing or the view has a
    // different type.
    target.rlTopBarLayout = Utils.findRequiredViewAsType(source, R.id.userInfo_rlBackLayout, "field 'rlTopBarLayout'", RelativeLayout.class);
    // When one view both fills a field and gets a listener, the lookup and the cast are done in
    // two steps so the plain View reference can be saved for unbind.
    view = Utils.findRequiredView(source, R.id.userInfo_tvReport, "field 'tvReport' and method 'onClick'");
    target.tvReport = Utils.castView(view, R.id.userInfo_tvReport, "field 'tvReport'", TextView.class);
    viewReport = view;
    // ButterKnife's debouncing listener adds its own guard against repeat clicks, on top of the
    // ClickThrottle check in onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivHeadBg = Utils.findRequiredViewAsType(source, R.id.userInfo_ivHeadBg, "field 'ivHeadBg'", SimpleDraweeView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.userInfo_tvNickName, "field 'tvUserName'", TextView.class);
    target.tvSignVJ = Utils.findRequiredViewAsType(source, R.id.userInfo_tvSignVJ, "field 'tvSignVJ'", TextView.class);
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.userInfo_tvSignature, "field 'tvSignature'", TextView.class);
    view = Utils.findRequiredView(source, R.id.userInfo_ivFollow, "field 'ivFollow' and method 'onClick'");
    target.ivFollow = Utils.castView(view, R.id.userInfo_ivFollow, "field 'ivFollow'", ImageView.class);
    viewFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userInfo_ivLiving, "field 'ivLiving' and method 'onClick'");
    target.ivLiving = Utils.castView(view, R.id.userInfo_ivLiving, "field 'ivLiving'", ImageView.class);
    viewLiving = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvFollowNum = Utils.findRequiredViewAsType(source, R.id.userInfo_tvFollowNum, "field 'tvFollowNum'", TextView.class);
    target.tvFansNum = Utils.findRequiredViewAsType(source, R.id.userInfo_tvFansNum, "field 'tvFansNum'", TextView.class);
    target.glvGradeLevel = Utils.findRequiredViewAsType(source, R.id.userInfo_glvGradeLevel, "field 'glvGradeLevel'", GradeLevelView.class);
    target.ivStarLevel = Utils.findRequiredViewAsType(source, R.id.userInfo_ivStarLevel, "field 'ivStarLevel'", ImageView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.userInfo_ivLock, "field 'ivLock'", ImageView.class);
    // lockCover is declared as a plain View, so no cast is needed.
    target.lockCover = Utils.findRequiredView(source, R.id.userInfo_lockCover, "field 'lockCover'");
    target.ivGuard1 = Utils.findRequiredViewAsType(source, R.id.userInfo_ivGuard1, "field 'ivGuard1'", SimpleDraweeView.class);
    target.ivGuard2 = Utils.findRequiredViewAsType(source, R.id.userInfo_ivGuard2, "field 'ivGuard2'", SimpleDraweeView.class);
    target.ivGuard3 = Utils.findRequiredViewAsType(source, R.id.userInfo_ivGuard3, "field 'ivGuard3'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.userCenter_familyLayout, "field 'rlFamilyInfoLayout' and method 'onClick'");
    target.rlFamilyInfoLayout = Utils.castView(view, R.id.userCenter_familyLayout, "field 'rlFamilyInfoLayout'", RelativeLayout.class);
    viewFamilyLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvLayoutNickName = Utils.findRequiredViewAsType(source, R.id.userCenter_nickname, "field 'tvLayoutNickName'", TextView.class);
    target.tvLayoutIdx = Utils.findRequiredViewAsType(source, R.id.userCenter_idx, "field 'tvLayoutIdx'", TextView.class);
    target.tvLayoutSex = Utils.findRequiredViewAsType(source, R.id.userCenter_sex, "field 'tvLayoutSex'", TextView.class);
    target.tvLayoutLocation = Utils.findRequiredViewAsType(source, R.id.userCenter_location, "field 'tvLayoutLocation'", TextView.class);
    target.tvLayoutFamily = Utils.findRequiredViewAsType(source, R.id.userCenter_family, "field 'tvLayoutFamily'", TextView.class);
    target.tvLayoutConsumeConpon = Utils.findRequiredViewAsType(source, R.id.userCenter_consumeCoupon, "field 'tvLayoutConsumeConpon'", TextView.class);
    target.tvLayoutOwnCoupon = Utils.findRequiredViewAsType(source, R.id.userCenter_ownCoupon, "field 'tvLayoutOwnCoupon'", TextView.class);
    // These three ids get only a click listener; the activity keeps no reference to them.
    view = Utils.findRequiredView(source, R.id.userInfo_rlUserGuard, "method 'onClick'");
    viewUserGuard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userInfo_ivBack, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userCenter_idxLayout, "method 'onClick'");
    viewIdxLayout = view;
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
    UserCenterActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference the activity holds, so the activity no longer keeps its view
    // hierarchy through these fields.
    target.rlTopBarLayout = null;
    target.tvReport = null;
    target.ivHeadBg = null;
    target.tvUserName = null;
    target.tvSignVJ = null;
    target.tvSignature = null;
    target.ivFollow = null;
    target.ivLiving = null;
    target.tvFollowNum = null;
    target.tvFansNum = null;
    target.glvGradeLevel = null;
    target.ivStarLevel = null;
    target.ivLock = null;
    target.lockCover = null;
    target.ivGuard1 = null;
    target.ivGuard2 = null;
    target.ivGuard3 = null;
    target.rlFamilyInfoLayout = null;
    target.tvLayoutNickName = null;
    target.tvLayoutIdx = null;
    target.tvLayoutSex = null;
    target.tvLayoutLocation = null;
    target.tvLayoutFamily = null;
    target.tvLayoutConsumeConpon = null;
    target.tvLayoutOwnCoupon = null;

    // Listeners are removed through the saved views because the activity's own fields are already
    // null at this point.
    viewReport.setOnClickListener(null);
    viewReport = null;
    viewFollow.setOnClickListener(null);
    viewFollow = null;
    viewLiving.setOnClickListener(null);
    viewLiving = null;
    viewFamilyLayout.setOnClickListener(null);
    viewFamilyLayout = null;
    viewUserGuard.setOnClickListener(null);
    viewUserGuard = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewIdxLayout.setOnClickListener(null);
    viewIdxLayout = null;
  }
}
