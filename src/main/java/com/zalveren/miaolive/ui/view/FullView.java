/*
 * A RelativeLayout that loads a dot drawable and builds 80 by 80 layout parameters that centre it
 * vertically against the left edge. It also holds a Random, a linear interpolator in the first
 * slot of a four-slot array, and an OnGiftListener set through setOnGiftListener. Its measured
 * width and height are copied into fields after each measure pass.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.Random;

import mg.com.mlive.mliveapp.R;

public class FullView extends RelativeLayout {
    private RelativeLayout.LayoutParams dotParams;
    private int viewHeight;
    private int viewWidth;
    private int dotWidth;
    private int dotHeight;

    private Drawable dot;
    private Random random = new Random();
    private Interpolator interpolator = new LinearInterpolator();
    private Interpolator[] interpolators;
    private OnGiftListener giftListener;


    public FullView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        dot = getResources().getDrawable(R.drawable.dot);
        // These are raw pixel values, so the dot's physical size depends on screen density.
        dotHeight = 80;
        dotWidth = 80;
        dotParams = new LayoutParams(dotWidth, dotHeight);
        dotParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE);



        // Only slot 0 is filled; slots 1 to 3 stay null.
        interpolators = new Interpolator[4];
        interpolators[0] = interpolator;



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure so that the fields hold this pass's measured size.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }


    public void setOnGiftListener(OnGiftListener l) {
        giftListener = l;
    }

    public interface OnGiftListener {

    }
}
