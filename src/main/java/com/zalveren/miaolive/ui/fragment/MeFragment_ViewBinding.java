/*
 * Connects MeFragment to the views of an inflated layout and later disconnects it. The constructor
 * looks up each view by id in the given source view and stores seventeen of them in the fragment's
 * fields. It attaches a click listener to sixteen views, and every one forwards to the fragment's
 * single onClick(View), so that method tells the clicks apart by the view passed in. The clickable
 * views are also kept in this object's own fields, which unbind uses to remove the listeners. The
 * constructor must run before the fragment touches any bound field, and unbind may run only once
 * after it.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.ui.view.GradeLevelView;

import mg.com.mlive.mliveapp.R;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is set in the constructor and cleared by unbind, whose null check
   * on it turns a second unbind into an IllegalStateException.
   */
  private MeFragment target;

  /**
   * Each view* field keeps a clickable view so unbind can remove its listener. Three of them (the
   * message icon and the follow and fan counts) are also stored in the fragment. The other
   * thirteen exist only here because the fragment has no field for them.
   */
  private View viewIvMessage;

  private View viewTvFollowNum;

  private View viewTvFansNum;

  private View viewTvEditData;

  private View viewTvFollowTip;

  private View viewTvFansTip;

  private View viewRlGuideLayout;

  private View viewRlIdx;

  private View viewRlTask;

  private View viewRlCoupons;

  private View viewRlGrade;

  private View viewRlTitle;

  private View viewRlContact;

  private View viewRlAnchorsManage;

  private View viewRlSetting;

  private View viewRlContactUs;

  @UiThread
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    // Reused for every view that gets a listener, so the same instance is both cast into the
    // fragment's field and wired, with no second lookup.
    View view;
    target.ivHeadBg = Utils.findRequiredViewAsType(source, R.id.MeFragment_ivHeadBg, "field 'ivHeadBg'", ImageView.class);
    // The message icon is both a field and a click source, so it is found untyped first, then cast
    // for the field, then remembered for unbind.
    view = Utils.findRequiredView(source, R.id.MeFragment_ivMessage, "field 'ivMessage' and method 'onClick'");
    target.ivMessage = Utils.castView(view, R.id.MeFragment_ivMessage, "field 'ivMessage'", ImageView.class);
    viewIvMessage = view;
    // The anonymous listener captures the final target, so the view holds a reference to the
    // fragment until unbind clears it. The debouncing base class collapses rapid repeated clicks
    // into one call of doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.MeFragment_tvUserName, "field 'tvUserName'", TextView.class);
    target.tvSignedVJ = Utils.findRequiredViewAsType(source, R.id.MeFragment_tvSignVJ, "field 'tvSignedVJ'", TextView.class);
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.MeFragment_tvSignature, "field 'tvSignature'", TextView.class);
    view = Utils.findRequiredView(source, R.id.MeFragment_tvFollowNum, "field 'tvFollowNum' and method 'onClick'");
    target.tvFollowNum = Utils.castView(view, R.id.MeFragment_tvFollowNum, "field 'tvFollowNum'", TextView.class);
    viewTvFollowNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_tvFansNum, "field 'tvFansNum' and method 'onClick'");
    target.tvFansNum = Utils.castView(view, R.id.MeFragment_tvFansNum, "field 'tvFansNum'", TextView.class);
    viewTvFansNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Grade, star, guard and value views are displays for the fragment to fill in. They get no
    // listener and no view* field.
    target.glvGradleLevel = Utils.findRequiredViewAsType(source, R.id.MeFragment_glvGradeLevel, "field 'glvGradleLevel'", GradeLevelView.class);
    target.ivStarLevel = Utils.findRequiredViewAsType(source, R.id.MeFragment_ivStarLevel, "field 'ivStarLevel'", ImageView.class);
    target.ivGuard1 = Utils.findRequiredViewAsType(source, R.id.MeFragment_ivGuard1, "field 'ivGuard1'", SimpleDraweeView.class);
    target.ivGuard2 = Utils.findRequiredViewAsType(source, R.id.MeFragment_ivGuard2, "field 'ivGuard2'", SimpleDraweeView.class);
    target.ivGuard3 = Utils.findRequiredViewAsType(source, R.id.MeFragment_ivGuard3, "field 'ivGuard3'", SimpleDraweeView.class);
    target.llConfigLayout = Utils.findRequiredViewAsType(source, R.id.MeFragment_llConfigLayout, "field 'llConfigLayout'", LinearLayout.class);
    target.ivTaskDot = Utils.findRequiredViewAsType(source, R.id.MeFragment_ivTaskDot, "field 'ivTaskDot'", ImageView.class);
    target.tvIdxValue = Utils.findRequiredViewAsType(source, R.id.MeFragment_tvIdxValue, "field 'tvIdxValue'", TextView.class);
    target.tvCouponsValues = Utils.findRequiredViewAsType(source, R.id.MeFragment_tvCouponsValue, "field 'tvCouponsValues'", TextView.class);
    target.ivTitleValue = Utils.findRequiredViewAsType(source, R.id.MeFragment_ivTitleValue, "field 'ivTitleValue'", ImageView.class);
    // From here on the views only carry clicks. The fragment has no field for them, so each lookup
    // is untyped and the reference lives only in this binding.
    view = Utils.findRequiredView(source, R.id.MeFragment_tvEditData, "method 'onClick'");
    viewTvEditData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_tvFollowTip, "method 'onClick'");
    viewTvFollowTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_tvFansTip, "method 'onClick'");
    viewTvFansTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The rows from rlGuideLayout to rlContactUs follow the same pattern. Adding a clickable view
    // means a new view* field, a lookup and listener here, and a matching clear in unbind.
    view = Utils.findRequiredView(source, R.id.MeFragment_rlGuideLayout, "method 'onClick'");
    viewRlGuideLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlIdx, "method 'onClick'");
    viewRlIdx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlTask, "method 'onClick'");
    viewRlTask = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlCoupons, "method 'onClick'");
    viewRlCoupons = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlGrade, "method 'onClick'");
    viewRlGrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlTitle, "method 'onClick'");
    viewRlTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlContact, "method 'onClick'");
    viewRlContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlAnchorsManage, "method 'onClick'");
    viewRlAnchorsManage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlSetting, "method 'onClick'");
    viewRlSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.MeFragment_rlContactUs, "method 'onClick'");
    viewRlContactUs = view;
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
    MeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the old view tree be collected even though the fragment
    // instance lives on. Code that reads these fields after unbind gets null.
    target.ivHeadBg = null;
    target.ivMessage = null;
    target.tvUserName = null;
    target.tvSignedVJ = null;
    target.tvSignature = null;
    target.tvFollowNum = null;
    target.tvFansNum = null;
    target.glvGradleLevel = null;
    target.ivStarLevel = null;
    target.ivGuard1 = null;
    target.ivGuard2 = null;
    target.ivGuard3 = null;
    target.llConfigLayout = null;
    target.ivTaskDot = null;
    target.tvIdxValue = null;
    target.tvCouponsValues = null;
    target.ivTitleValue = null;

    // Removing each listener drops the anonymous class that holds the fragment, and nulling the
    // field drops this binding's own hold on the view. None of these fields is null here, since
    // the guard above stops a repeated unbind.
    viewIvMessage.setOnClickListener(null);
    viewIvMessage = null;
    viewTvFollowNum.setOnClickListener(null);
    viewTvFollowNum = null;
    viewTvFansNum.setOnClickListener(null);
    viewTvFansNum = null;
    viewTvEditData.setOnClickListener(null);
    viewTvEditData = null;
    viewTvFollowTip.setOnClickListener(null);
    viewTvFollowTip = null;
    viewTvFansTip.setOnClickListener(null);
    viewTvFansTip = null;
    viewRlGuideLayout.setOnClickListener(null);
    viewRlGuideLayout = null;
    viewRlIdx.setOnClickListener(null);
    viewRlIdx = null;
    viewRlTask.setOnClickListener(null);
    viewRlTask = null;
    viewRlCoupons.setOnClickListener(null);
    viewRlCoupons = null;
    viewRlGrade.setOnClickListener(null);
    viewRlGrade = null;
    viewRlTitle.setOnClickListener(null);
    viewRlTitle = null;
    viewRlContact.setOnClickListener(null);
    viewRlContact = null;
    viewRlAnchorsManage.setOnClickListener(null);
    viewRlAnchorsManage = null;
    viewRlSetting.setOnClickListener(null);
    viewRlSetting = null;
    viewRlContactUs.setOnClickListener(null);
    viewRlContactUs = null;
  }
}
