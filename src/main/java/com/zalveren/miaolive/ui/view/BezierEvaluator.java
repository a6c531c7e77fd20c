/*
 * Computes points on a cubic Bézier curve for an Android property animation. The animator calls
 * evaluate with a fraction t and the start and end PointF values, and evaluate passes them to
 * interpolate, which blends them with the two control points fixed at construction.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {
    private PointF startControl;
    private PointF endControl;

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {

        return interpolate(t, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF startControl, PointF endControl) {
        this.startControl = startControl;
        this.endControl = endControl;
    }

    public PointF interpolate(float t, PointF start, PointF end) {
        // Each coordinate is (1-t)^3·start + 3(1-t)^2·t·startControl + 3(1-t)·t^2·endControl +
        // t^3·end; at t=0.5 the weights are 0.125, 0.375, 0.375 and 0.125, so t=0 gives start and
        // t=1 gives end.
        float invertT = 1 - t;
        PointF point = new PointF();
        point.x = start.x * (invertT * invertT * invertT)
                + (3 * invertT * invertT * t) * startControl.x
                + 3 * invertT * t * t * endControl.x
                + end.x * t * t * t;
        point.y = start.y * (invertT * invertT * invertT)
                + (3 * invertT * invertT * t) * startControl.y
                + 3 * invertT * t * t * endControl.y
                + end.y * t * t * t;
        return point;
    }
}
