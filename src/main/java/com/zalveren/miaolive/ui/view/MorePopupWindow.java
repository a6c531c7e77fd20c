/*
 * A small menu popup with a share entry and an optional game entry, as wide as the
 * screen_record_width dimension. Clicks become action codes for an optional MoreListener, and the
 * popup then closes. Touches outside also dismiss it.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import mg.com.mlive.mliveapp.R;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener {
    private MoreListener listener;
    /**
     * Must be set before initView reads it, as the constructor does.
     */
    private boolean showGame;

    public MorePopupWindow(Context context, boolean showGame) {
        super(context);
        this.showGame = showGame;
        initView(context);
    }


    /**
     * Each call inflates a new layout and replaces the content view.
     */
    public void initView(Context context) {
        View moreLayout = View.inflate(context, R.layout.more_pop, null);
        setOutsideTouchable(true); // 外部空间可以获取焦点
        setFocusable(true); // 响应界面焦点事件
        setAnimationStyle(R.style.MorePopupWindowAnimStyle);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moreLayout.findViewById(R.id.tv_more_share).setOnClickListener(this);
        moreLayout.findViewById(R.id.tv_more_game).setOnClickListener(this);
        // Hides the whole game row container, not only its text.
        moreLayout.findViewById(R.id.More_llGame).setVisibility(showGame?View.VISIBLE:View.GONE);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.screen_record_width));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(moreLayout);
    }

    /**
     * Every click dismisses the popup. The game entry reaches the listener with action 100, share
     * with 101.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_game:
                notifyListener(v, 100);
                break;
            case R.id.tv_more_share:
                notifyListener(v, 101);
                break;
        }

        // Dismissing comes after notifying, so the listener runs while the popup is still showing;
        // a null listener still dismisses.
        dismiss();
    }

    private void notifyListener(View view, int action) {
        if (listener != null) {
            listener.onMoreAction(view, action);
        }
    }

    /**
     * Optional; without a listener, clicks only close the popup.
     */
    public void setMoreListener(MoreListener listener) {
        this.listener = listener;
    }

    public interface MoreListener {
        void onMoreAction(View view, int action);
    }
}
