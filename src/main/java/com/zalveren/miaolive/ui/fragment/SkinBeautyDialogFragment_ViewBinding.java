/*
 * Connects SkinBeautyDialogFragment's view fields to the views of an inflated layout and later
 * releases them. The constructor looks up each view by resource id inside the given source view
 * and assigns it to the matching field of the target. unbind then nulls every one of those fields
 * and the stored target. The pair is meant to be used once: bind when the view exists, unbind when
 * it goes away.
 */
package com.zalveren.miaolive.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.warkiz.widget.IndicatorSeekBar;

import mg.com.mlive.mliveapp.R;

public class SkinBeautyDialogFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled. unbind sets this to null, and that null is how a second
     * unbind call is detected.
     */
    private SkinBeautyDialogFragment target;

    @UiThread
    public SkinBeautyDialogFragment_ViewBinding(SkinBeautyDialogFragment target, View source) {
        this.target = target;

        // Each lookup is required. The Butterknife helper fails with an error naming the quoted
        // field if the id is missing from source or the view has another class, so the layout must
        // contain every one of these ids.
        target.mEffectRecyclerView = Utils.findRequiredViewAsType(source, R.id.effect_recycle_view, "field 'mEffectRecyclerView'", RecyclerView.class);
        target.mLlBlur = Utils.findRequiredViewAsType(source, R.id.rl_smooth, "field 'mLlBlur'", ConstraintLayout.class);
        target.mClWhite = Utils.findRequiredViewAsType(source, R.id.rl_white, "field 'mClWhite'", ConstraintLayout.class);
        target.mClDenoising = Utils.findRequiredViewAsType(source, R.id.rl_denoising, "field 'mClDenoising'", ConstraintLayout.class);
        target.mClRuddy = Utils.findRequiredViewAsType(source, R.id.rl_ruddy, "field 'mClRuddy'", ConstraintLayout.class);
        target.mClEnlarge = Utils.findRequiredViewAsType(source, R.id.rl_enlarge, "field 'mClEnlarge'", ConstraintLayout.class);
        target.mClSlim = Utils.findRequiredViewAsType(source, R.id.rl_slim, "field 'mClSlim'", ConstraintLayout.class);
        target.mSmoothSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_smooth, "field 'mSmoothSeekBar'", IndicatorSeekBar.class);
        target.mWhiteSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_white, "field 'mWhiteSeekBar'", IndicatorSeekBar.class);
        target.mDenoisingSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_denoising, "field 'mDenoisingSeekBar'", IndicatorSeekBar.class);
        target.mRuddySeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_ruddy, "field 'mRuddySeekBar'", IndicatorSeekBar.class);
        target.mEnlargeSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_enlarge, "field 'mEnlargeSeekBar'", IndicatorSeekBar.class);
        target.mSlimSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_slim, "field 'mSlimSeekBar'", IndicatorSeekBar.class);
        // This is the only field bound as a plain View, so no type check applies to it.
        target.mask_top = Utils.findRequiredView(source, R.id.mask_top, "field 'mask_top'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SkinBeautyDialogFragment target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields makes the fragment drop its references to views of a layout that is
        // no longer shown.
        target.mEffectRecyclerView = null;
        target.mLlBlur = null;
        target.mClWhite = null;
        target.mClDenoising = null;
        target.mClRuddy = null;
        target.mClEnlarge = null;
        target.mClSlim = null;
        target.mSmoothSeekBar = null;
        target.mWhiteSeekBar = null;
        target.mDenoisingSeekBar = null;
        target.mRuddySeekBar = null;
        target.mEnlargeSeekBar = null;
        target.mSlimSeekBar = null;
        target.mask_top = null;
    }
}
