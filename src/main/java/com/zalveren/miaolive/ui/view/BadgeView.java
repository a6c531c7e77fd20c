/*
 * Draws a count bubble onto another view without adding itself to that view's hierarchy.
 * setTargetView puts a private Drawable into the target's ViewOverlay. Each time the target draws,
 * that drawable asks this view to measure itself, lay itself out at its own origin and draw,
 * translated into the chosen corner. Changes to text, visibility or gravity invalidate the target
 * so the bubble is redrawn. A layout listener keeps the drawable's bounds equal to the target's
 * size, and the corner is computed from those bounds.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Red count bubble drawn over a corner of another view (by default the top right). It is not
 * added to the layout: setTargetView puts it in the target's overlay, so the target keeps its
 * place, id and layout params. The bubble shows while it has text and hides when the count is 0.
 */
public class BadgeView extends AppCompatTextView {

    private View targetView;
    private int badgeGravity = Gravity.TOP | Gravity.RIGHT;

    /**
     * Its bounds stand for the target's size; draw hands off to drawOnTarget. Alpha and colour
     * filter are ignored.
     */
    private final Drawable overlay = new Drawable() {
        @Override
        public void draw(@NonNull Canvas canvas) {
            drawOnTarget(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    /**
     * Tracks size changes of the target. For example, a resize from 100x40 to 120x40 sets the
     * bounds to 0,0,120,40, so a right-hand bubble moves 20px right.
     */
    private final OnLayoutChangeListener targetLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            overlay.setBounds(0, 0, right - left, bottom - top);
        }
    };

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFF3B30);
        background.setCornerRadius(dp(8));
        setBackground(background);
        // A badge created with no text starts hidden.
        if (TextUtils.isEmpty(getText())) {
            setVisibility(GONE);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Shows the bubble on the given view, moving it off any earlier target.
     */
    public void setTargetView(View target) {
        // Detaches from the earlier target so it neither draws the bubble nor keeps calling the
        // listener.
        if (targetView != null) {
            targetView.getOverlay().remove(overlay);
            targetView.removeOnLayoutChangeListener(targetLayoutListener);
        }
        targetView = target;
        if (target == null) {
            return;
        }
        // Set now because the listener only fires on the next layout. A target that has not been
        // laid out yet gives 0x0 until then.
        overlay.setBounds(0, 0, target.getWidth(), target.getHeight());
        target.getOverlay().add(overlay);
        target.addOnLayoutChangeListener(targetLayoutListener);
        // Forces a draw so the bubble appears without waiting for the target's next redraw.
        target.invalidate();
    }

    /**
     * Gravity.LEFT or RIGHT picks the corner's side; TOP or BOTTOM its edge (TOP if neither).
     */
    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        refreshTarget();
    }

    /**
     * A count of 0 or less hides the bubble.
     */
    public void setBadgeCount(int count) {
        setText(count > 0 ? String.valueOf(count) : "");
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Visibility follows the text, so an empty string (as setBadgeCount gives for 0) hides the
        // bubble.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        refreshTarget();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        refreshTarget();
    }

    private void refreshTarget() {
        if (targetView != null) {
            targetView.invalidate();
        }
    }

    private void drawOnTarget(Canvas canvas) {
        // GONE or INVISIBLE draws nothing, and so does a badge with no target.
        if (getVisibility() != VISIBLE || targetView == null) {
            return;
        }
        // The badge has no parent to size it, so it is measured unconstrained: text plus 4dp
        // padding each side, at least 16dp square.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Laid out at the origin; the corner position comes from the canvas translation below.
        layout(0, 0, width, height);

        int targetWidth = overlay.getBounds().width();
        int targetHeight = overlay.getBounds().height();
        // getAbsoluteGravity turns START or END into LEFT or RIGHT by layout direction. Anything
        // but LEFT, centre included, goes right: a target 100 wide with a bubble 20 wide gives x =
        // 80.
        int horizontal = Gravity.getAbsoluteGravity(badgeGravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        int x = horizontal == Gravity.LEFT ? 0 : targetWidth - width;
        // Only BOTTOM moves the bubble down; a target 40 high with a bubble 16 high gives y = 24.
        int y = (badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? targetHeight - height : 0;

        // Save and restore keep the translation from affecting anything else the target's overlay
        // draws.
        int save = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
