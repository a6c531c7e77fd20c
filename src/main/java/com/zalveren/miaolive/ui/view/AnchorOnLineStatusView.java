/*
 * Compound view that inflates its layout into itself and shows an anchor's online state as a text
 * and an indicator background. setContent switches both together from one boolean.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import mg.com.mlive.mliveapp.R;

public class AnchorOnLineStatusView extends RelativeLayout {

    private View rootView;
    private TextView statusText;
    private Context context;
    private View statusView;

    public AnchorOnLineStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        // Passing this as the root attaches the layout's children directly under this
        // RelativeLayout, so rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_anthor_online_status_layout,this);
        initViews();

    }

    private void initViews() {
        statusText = rootView.findViewById(R.id.anchor_online_status_tv);
        statusView = rootView.findViewById(R.id.anchor_online_status_view);
    }


    public void setContent(boolean ifOnLine) {
         statusText.setText(ifOnLine ? context.getString(R.string.online) : context.getString(R.string.offline));
         statusView.setBackgroundResource(ifOnLine ? R.drawable.bg_anchor_online_view : R.drawable.bg_anchor_offline_view);
    }

}
