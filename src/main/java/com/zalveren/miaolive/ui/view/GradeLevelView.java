/*
 * Draws a level icon and a grade badge side by side. setLevel resolves the icon drawable and badge
 * colour, stores the grade, then asks for a new layout and a redraw. onMeasure and onDraw both use
 * iconWidth and gap, so the measured width matches what gets painted: the icon, a gap, then a
 * square badge as wide as the height.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalveren.miaolive.util.LevelIcons;

/**
 * A user's level icon, followed, for a grade above 0, by a round badge with the grade number in
 * the grade's colour. Both are scaled to the view's height (16dp when the height wraps).
 */
public class GradeLevelView extends View {

    /**
     * The colour is set only when setLevel gets a grade above 0, so it stays at the Paint default
     * until then.
     */
    private final Paint gradePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable levelIcon;
    private int grade;

    public GradeLevelView(Context context) {
        this(context, null);
    }

    public GradeLevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradeLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * A resource id of 0, or one that fails to load, leaves no icon. Layout is requested because
     * the width depends on both the icon and the grade.
     */
    public void setLevel(int level, int grade) {
        int iconRes = LevelIcons.getLevelIcon(level);
        Drawable icon = null;
        if (iconRes != 0) {
            try {
                icon = ContextCompat.getDrawable(getContext(), iconRes);
            } catch (Resources.NotFoundException e) {
                icon = null;
            }
        }
        levelIcon = icon;
        // Negative grades count as 0, which hides the badge and the gap.
        this.grade = Math.max(0, grade);
        if (this.grade > 0) {
            int colorRes = LevelIcons.getHeadColorByGrade(this.grade);
            // A colour resource of 0 falls back to the fixed colour value.
            gradePaint.setColor(colorRes != 0 ? ContextCompat.getColor(getContext(), colorRes) : 0xFFFF9800);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Same as setLevel; both names are called.
     */
    public void setLevelAndGrade(int level, int grade) {
        setLevel(level, grade);
    }

    private int iconWidth(int height) {
        if (levelIcon == null) {
            return 0;
        }
        int iw = levelIcon.getIntrinsicWidth();
        int ih = levelIcon.getIntrinsicHeight();
        // This keeps the icon's aspect ratio at the given height. For example, a 40x20 icon at
        // height 16 gives round(16*40/20) = 32. An icon with no intrinsic size is drawn as a
        // height-sized square.
        return iw > 0 && ih > 0 ? Math.round((float) height * iw / ih) : height;
    }

    private int gap(int height) {
        // The gap is a quarter of the height (16 gives 4), and only when both parts are shown.
        return levelIcon != null && grade > 0 ? height / 4 : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        } else {
            height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics()));
        }
        // Padding larger than an exact height would give a negative size.
        height = Math.max(0, height);
        // Height 16 with a 32-wide icon and grade 3 gives 32 + 4 + 16 = 52, plus padding.
        int width = iconWidth(height) + gap(height) + (grade > 0 ? height : 0);
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (levelIcon != null) {
            int width = iconWidth(height);
            levelIcon.setBounds(left, top, left + width, top + height);
            levelIcon.draw(canvas);
            left += width + gap(height);
        }
        if (grade > 0) {
            float radius = height / 2f;
            float cx = left + radius;
            float cy = top + radius;
            canvas.drawCircle(cx, cy, radius, gradePaint);
            textPaint.setTextSize(height * 0.6f);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Ascent is negative and descent is positive, so subtracting half their sum moves the
            // baseline so the glyphs centre on cy. The text size is 0.6 of the height: 9.6 for 16.
            canvas.drawText(String.valueOf(grade), cx, cy - (metrics.ascent + metrics.descent) / 2f, textPaint);
        }
    }
}
