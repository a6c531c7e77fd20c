/*
 * Binds a SuperTubeKitDialogFragment to the views of an already inflated layout. The constructor
 * looks up each view by id and casts it into the matching field on the target. Five of those views
 * also get click listeners that all forward to the target's single onClick method. Those five
 * views are kept in private fields so unbind can detach their listeners later. Each binding
 * supports one unbind: after it, the target's view fields are null and a second call throws.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class SuperTubeKitDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; clearing it marks the binding as released, which is how a repeated
   * unbind is detected.
   */
  private SuperTubeKitDialogFragment target;

  /**
   * Kept so unbind can remove this view's click listener, which captures the target; the other
   * four ...View fields below exist for the same reason.
   */
  private View closeTvView;

  private View refreshTvView;

  private View changePushNodeTvView;

  private View changeCdnTvView;

  private View inputIpNodeTvView;

  /**
   * Must run after the layout is inflated into source. Each lookup throws, with the quoted
   * description, when the id is not found, so a layout missing any of these ids fails here rather
   * than later through a null field.
   */
  @UiThread
  public SuperTubeKitDialogFragment_ViewBinding(final SuperTubeKitDialogFragment target, View source) {
    this.target = target;

    View view;
    // Looked up as a plain View first so the same reference can both be cast into the target's
    // field and be stored for listener removal.
    view = Utils.findRequiredView(source, R.id.closeTv, "field 'closeTv' and method 'onClick'");
    target.closeTv = Utils.castView(view, R.id.closeTv, "field 'closeTv'", TextView.class);
    closeTvView = view;
    // DebouncingOnClickListener filters rapid repeated taps and then passes the clicked view to
    // onClick, so the target tells the five click views apart by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.refreshTv, "field 'refreshTv' and method 'onClick'");
    target.refreshTv = Utils.castView(view, R.id.refreshTv, "field 'refreshTv'", TextView.class);
    refreshTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only views are found and cast in one call because they get no listener and need no
    // separate reference. The id here is currenPushNodeTv while the field is currentPushNodeTv, so
    // renaming either means updating this line.
    target.currentPushNodeTv = Utils.findRequiredViewAsType(source, R.id.currenPushNodeTv, "field 'currentPushNodeTv'", TextView.class);
    target.streamNameTv = Utils.findRequiredViewAsType(source, R.id.streamNameTv, "field 'streamNameTv'", TextView.class);
    target.uploadedTrafficTv = Utils.findRequiredViewAsType(source, R.id.uploadedTrafficTv, "field 'uploadedTrafficTv'", TextView.class);
    target.currentCodeRateTv = Utils.findRequiredViewAsType(source, R.id.currentCodeRateTv, "field 'currentCodeRateTv'", TextView.class);
    target.anchorIpTv = Utils.findRequiredViewAsType(source, R.id.anchorIpTv, "field 'anchorIpTv'", TextView.class);
    target.ipAttributionTv = Utils.findRequiredViewAsType(source, R.id.ipAttributionTv, "field 'ipAttributionTv'", TextView.class);
    target.delayTv = Utils.findRequiredViewAsType(source, R.id.delayTv, "field 'delayTv'", TextView.class);
    target.onlinePopulationTv = Utils.findRequiredViewAsType(source, R.id.onlinePopulationTv, "field 'onlinePopulationTv'", TextView.class);
    target.frameLossRateTv = Utils.findRequiredViewAsType(source, R.id.frameLossRateTv, "field 'frameLossRateTv'", TextView.class);
    target.resolvingPowerTv = Utils.findRequiredViewAsType(source, R.id.resolvingPowerTv, "field 'resolvingPowerTv'", TextView.class);
    target.framesNumberTv = Utils.findRequiredViewAsType(source, R.id.framesNumberTv, "field 'framesNumberTv'", TextView.class);
    target.currentAppTv = Utils.findRequiredViewAsType(source, R.id.currentAppTv, "field 'currentAppTv'", TextView.class);
    target.currentVersionTv = Utils.findRequiredViewAsType(source, R.id.currentVersionTv, "field 'currentVersionTv'", TextView.class);
    target.liveDurationTv = Utils.findRequiredViewAsType(source, R.id.liveDurationTv, "field 'liveDurationTv'", TextView.class);
    target.availableTimeTv = Utils.findRequiredViewAsType(source, R.id.availableTimeTv, "field 'availableTimeTv'", TextView.class);
    target.shareTimesTv = Utils.findRequiredViewAsType(source, R.id.shareTimesTv, "field 'shareTimesTv'", TextView.class);
    target.roomIpTv = Utils.findRequiredViewAsType(source, R.id.roomIpTv, "field 'roomIpTv'", TextView.class);
    target.agentIpTv = Utils.findRequiredViewAsType(source, R.id.agentIpTv, "field 'agentIpTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.changePushNodeTv, "field 'changePushNodeTv' and method 'onClick'");
    target.changePushNodeTv = Utils.castView(view, R.id.changePushNodeTv, "field 'changePushNodeTv'", TextView.class);
    changePushNodeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeCdnTv, "field 'changeCdnTv' and method 'onClick'");
    target.changeCdnTv = Utils.castView(view, R.id.changeCdnTv, "field 'changeCdnTv'", TextView.class);
    changeCdnTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.deviceNameTv, "field 'deviceNameTv'", TextView.class);
    // The field scrollView is bound from the id kitScrollView, so searching by field name will not
    // find the layout entry.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.kitScrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.inputIpNodeTv, "field 'inputIpNodeTv' and method 'onClick'");
    // Unlike the other click targets, this view is cast to EditText, so the fragment's field type
    // must accept an EditText.
    target.inputIpNodeTv = Utils.castView(view, R.id.inputIpNodeTv, "field 'inputIpNodeTv'", EditText.class);
    inputIpNodeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.currentPushNodeRl = Utils.findRequiredViewAsType(source, R.id.currenPushNodeRl, "field 'currentPushNodeRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuperTubeKitDialogFragment target = this.target;
    // Guards against a second unbind: target is cleared on the first call, so a repeat throws
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the guard still holds even if a later step throws.
    this.target = null;

    // Nulling every bound field lets the fragment drop its view references; code in the fragment
    // that reads these fields after unbind gets null.
    target.closeTv = null;
    target.refreshTv = null;
    target.currentPushNodeTv = null;
    target.streamNameTv = null;
    target.uploadedTrafficTv = null;
    target.currentCodeRateTv = null;
    target.anchorIpTv = null;
    target.ipAttributionTv = null;
    target.delayTv = null;
    target.onlinePopulationTv = null;
    target.frameLossRateTv = null;
    target.resolvingPowerTv = null;
    target.framesNumberTv = null;
    target.currentAppTv = null;
    target.currentVersionTv = null;
    target.liveDurationTv = null;
    target.availableTimeTv = null;
    target.shareTimesTv = null;
    target.roomIpTv = null;
    target.agentIpTv = null;
    target.changePushNodeTv = null;
    target.changeCdnTv = null;
    target.deviceNameTv = null;
    target.scrollView = null;
    target.inputIpNodeTv = null;
    target.currentPushNodeRl = null;

    // Removing each listener breaks the path from the view back to the target through the
    // anonymous listener; the stored reference is then dropped.
    closeTvView.setOnClickListener(null);
    closeTvView = null;
    refreshTvView.setOnClickListener(null);
    refreshTvView = null;
    changePushNodeTvView.setOnClickListener(null);
    changePushNodeTvView = null;
    changeCdnTvView.setOnClickListener(null);
    changeCdnTvView = null;
    inputIpNodeTvView.setOnClickListener(null);
    inputIpNodeTvView = null;
  }
}
