/*
 * Connects TopUpActivity's fields to its layout views and routes taps on the six payment images to
 * its onClick, then undoes all of this in unbind. Each image view is looked up as required, cast
 * and stored on the activity. It is also kept in a private field here so its listener can be
 * removed later. The coin text view is bound without a listener. The constructor must run before
 * the activity reads its fields, and unbind may run only once.
 */
package com.zalveren.miaolive.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import mg.com.mlive.mliveapp.R;

public class TopUpActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity between construction and unbind. A null value marks the bindings as
     * already cleared.
     */
    private TopUpActivity target;

    @UiThread
    public TopUpActivity_ViewBinding(TopUpActivity target, View source) {
        this.target = target;

        // findRequiredView fails with an error built from the description text if the layout lacks
        // this id. castView fails the same way if the view is not a SimpleDraweeView.
        View view = Utils.findRequiredView(source, R.id.top_up_sd, "field 'topUpSd' and method 'onClick'");
        target.topUpSd = Utils.castView(view, R.id.top_up_sd, "field 'topUpSd'", SimpleDraweeView.class);
        // The same view object is kept here so that unbind can detach its listener. The debouncing
        // listener drops rapid repeat taps before calling onClick.
        topUpView = view;
        ((View) topUpView).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The remaining images repeat the same find, cast, keep and listen steps, each with its
        // own id.
        view = Utils.findRequiredView(source, R.id.epay_sd, "field 'epaySd' and method 'onClick'");
        target.epaySd = Utils.castView(view, R.id.epay_sd, "field 'epaySd'", SimpleDraweeView.class);
        epayView = view;
        ((View) epayView).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mark_sd, "field 'markSd' and method 'onClick'");
        target.markSd = Utils.castView(view, R.id.mark_sd, "field 'markSd'", SimpleDraweeView.class);
        markView = view;
        ((View) markView).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.master_sd, "field 'masterSd' and method 'onClick'");
        target.masterSd = Utils.castView(view, R.id.master_sd, "field 'masterSd'", SimpleDraweeView.class);
        masterView = view;
        ((View) masterView).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.visa_sd, "field 'visaSd' and method 'onClick'");
        target.visaSd = Utils.castView(view, R.id.visa_sd, "field 'visaSd'", SimpleDraweeView.class);
        visaView = view;
        ((View) visaView).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.qr_sd, "field 'qrSd' and method 'onClick'");
        target.qrSd = Utils.castView(view, R.id.qr_sd, "field 'qrSd'", SimpleDraweeView.class);
        qrView = view;
        ((View) qrView).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The balance text is only found and cast. It takes no taps, so no view is kept for it.
        target.coinNum = Utils.findRequiredViewAsType(source, R.id.coin_tv, "field 'coinNum'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopUpActivity target = this.target;
        // A second call throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's fields are cleared first. Listener removal below uses the views kept in
        // this class, not those fields.
        target.topUpSd = null;
        target.epaySd = null;
        target.markSd = null;
        target.masterSd = null;
        target.visaSd = null;
        target.qrSd = null;
        target.coinNum = null;

        ((View) topUpView).setOnClickListener(null);
        topUpView = null;
        ((View) epayView).setOnClickListener(null);
        epayView = null;
        ((View) markView).setOnClickListener(null);
        markView = null;
        ((View) masterView).setOnClickListener(null);
        masterView = null;
        ((View) visaView).setOnClickListener(null);
        visaView = null;
        ((View) qrView).setOnClickListener(null);
        qrView = null;
    }

    /**
     * Views held only for unbind. They are set in the constructor and nulled once their listeners
     * are removed.
     */
    private View topUpView;
    private View epayView;
    private View markView;
    private View masterView;
    private View visaView;
    private View qrView;
}
