/*
 * Binds the three views of a discovery campaign row into a DiscoveryAdapter.MyViewHolder and later
 * clears them. The constructor looks up each view by id under the given root and casts it to the
 * field's type. unbind nulls those fields and drops the holder reference, so a second call to
 * unbind throws.
 */
package com.zalveren.miaolive.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import mg.com.mlive.mliveapp.R;

public class DiscoveryAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private DiscoveryAdapter.MyViewHolder target;

    @UiThread
    public DiscoveryAdapter$MyViewHolder_ViewBinding(DiscoveryAdapter.MyViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field name in its message when the id is
        // missing from the layout or has another view type.
        target.tv_campaign_title = Utils.findRequiredViewAsType(source, R.id.tv_campaign_title, "field 'tv_campaign_title'", TextView.class);
        target.tv_campaign_state = Utils.findRequiredViewAsType(source, R.id.tv_campaign_state, "field 'tv_campaign_state'", TextView.class);
        target.iv_campaign_logo = Utils.findRequiredViewAsType(source, R.id.iv_campaign_logo, "field 'iv_campaign_logo'", SimpleDraweeView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiscoveryAdapter.MyViewHolder target = this.target;
        // A null target means unbind has already run, so the bindings can be cleared only once.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tv_campaign_title = null;
            target.tv_campaign_state = null;
            target.iv_campaign_logo = null;
        }
    }
}
