/*
 * Hosts a FontAdjustView in a bottom popup with the shared popwin animation. The popup registers
 * itself as the view's font change listener, so each size the view reports is passed back to it
 * through setFontSize.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import mg.com.mlive.mliveapp.R;

public abstract class FontAdjustPopupWindow extends PopupWindow implements FontAdjustView.OnFontChangeListener {
    private Context context;
    private FontAdjustView fontAdjustView;

    public FontAdjustPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    private void initView() {
        View view = View.inflate(context, R.layout.pop_font_adjust, null);
        fontAdjustView = view.findViewById(R.id.font_adjust);
        // Registered before the popup is shown, so the first reported change is already handled.
        fontAdjustView.setOnFontChangeListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popwin_anim_style);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View container) {
        showAtLocation(container, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The size is not stored here; the view alone keeps it.
     */
    public void onFontChanged(int size) {
        fontAdjustView.setFontSize(size);
    }
}
