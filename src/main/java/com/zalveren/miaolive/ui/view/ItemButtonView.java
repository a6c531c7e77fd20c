/*
 * Builds a horizontal settings row in code, with sizes in dp. The name view takes all the spare
 * width, which pushes the event text and picture to the right end. Both event views start hidden
 * and appear only when their setters get non-empty values. A click on the row calls the listener's
 * onEmpty.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.callback.EmptyCallback;

/**
 * One row of the "me" page's configurable entries: icon and name on the left and, while an event
 * runs, the event's name and picture on the right. A tap on the row calls the listener.
 */
public class ItemButtonView extends LinearLayout {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView eventNameView;
    private final SimpleDraweeView eventIconView;
    /**
     * If this is null, taps on the row do nothing.
     */
    private EmptyCallback listener;

    public ItemButtonView(Context context) {
        this(context, null);
    }

    public ItemButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        setPadding(dp(15), 0, dp(15), 0);
        // These params apply when a parent adds the row without params of its own.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(dp(22), dp(22)));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(0xFF333333);
        nameView.setSingleLine(true);
        // Width 0 with weight 1 gives the name whatever width is left after the icon, the event
        // views and the padding.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nameParams.leftMargin = dp(12);
        addView(nameView, nameParams);

        eventNameView = new TextView(context);
        eventNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        eventNameView.setTextColor(0xFFFF5A5F);
        eventNameView.setSingleLine(true);
        // Starts hidden, so a row with no event shows only its icon and name.
        eventNameView.setVisibility(GONE);
        addView(eventNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        eventIconView = new SimpleDraweeView(context);
        eventIconView.setVisibility(GONE);
        LayoutParams eventIconParams = new LayoutParams(dp(24), dp(24));
        eventIconParams.leftMargin = dp(6);
        addView(eventIconView, eventIconParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmpty();
                }
            }
        });
    }

    /**
     * Rounds dp to pixels: at density 2, dp(15) is 30 and dp(22) is 44.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    public void setItemIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setItemName(int resId) {
        nameView.setText(resId);
    }

    public void setItemName(String name) {
        nameView.setText(name);
    }

    /**
     * An empty name hides the event text.
     */
    public void setItemEventName(String eventName) {
        eventNameView.setText(eventName);
        eventNameView.setVisibility(TextUtils.isEmpty(eventName) ? GONE : VISIBLE);
    }

    /**
     * Loads the event picture from its URL; an empty URL hides it.
     */
    public void setItemEventIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL clears the old picture as well as hiding it, so a stale image cannot
            // show later.
            clearEventIcon();
            return;
        }
        eventIconView.setImageURI(url);
        eventIconView.setVisibility(VISIBLE);
    }

    /**
     * Clears only the text; the picture is cleared separately through clearEventIcon.
     */
    public void clearEvent() {
        eventNameView.setText(null);
        eventNameView.setVisibility(GONE);
    }

    public void clearEventIcon() {
        // The cast picks the String overload of setImageURI.
        eventIconView.setImageURI((String) null);
        eventIconView.setVisibility(GONE);
    }

    public void setListener(EmptyCallback listener) {
        this.listener = listener;
    }
}
