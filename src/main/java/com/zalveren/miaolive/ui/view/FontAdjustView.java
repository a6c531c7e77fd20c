/*
 * A horizontal stepped slider for choosing a font size. stepCount ticks are spread evenly over
 * trackWidth, and the min to max text sizes map linearly onto the steps. The constructor reads the
 * attributes, onLayout places the ticks and the thumb once, and onDraw paints the ticks, baseline,
 * labels and thumb bitmap. Touches go through a GestureDetector: dragging the thumb moves it
 * directly, a tap on the track animates it to the nearest step, and releasing after a drag snaps
 * it to a step. setThumbPosition clamps the thumb to the track and reports a new size to
 * OnFontChangeListener whenever the step worked out from its position changes.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import mg.com.mlive.mliveapp.R;

/**
 * Description: 字体调整
 */

public class FontAdjustView extends View {
    private static final int DEFAULT_LINE_COLOR = Color.parseColor("#66000000");
    private static final int STANDARD_TEXT_COLOR = Color.parseColor("#4d000000");
    //绘笔
    private Paint paint;
    //背景线条宽信息（画笔宽度）
    private int lineWidth;
    //刻度间的间距
    private int stepSpacing;
    //画面view的宽度，高度
    private int viewWidth;
    private int viewHeight;
    //步数
    private int stepCount;
    //默认步数
    private int defaultStep;
    //当前步数
    private int currentStep;
    //背景线条宽信息（总宽度）
    private int trackWidth;
    //背景线条的颜色
    private int lineColor;
    //刻度
    private Tick[] ticks;
    //轮盘位图
    private Bitmap thumbBitmap;
    //轮盘信息
    private Thumb thumb;
    //最小字体尺寸
    private float minTextSize;
    //最大字体尺寸
    private float maxTextSize;
    //当前字体尺寸
    private float currentTextSize;
    //手势监听
    private GestureDetector gestureDetector;
    //字体变化监听者
    private OnFontChangeListener fontChangeListener;

    public void setOnFontChangeListener(OnFontChangeListener fontChangeListener) {
        this.fontChangeListener = fontChangeListener;
    }

    /**
     * Set by the first onLayout; later layouts return early, so tick positions and the thumb's
     * start from currentStep are computed only once.
     */
    private boolean laidOut;
    public FontAdjustView(Context context) {
        this(context, null);
    }

    public FontAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 按 styleable 中的属性下标读取
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.FontAdjustView);
        minTextSize = a.getDimension(4, dpToPx(context,15));
        maxTextSize = a.getDimension(3, dpToPx(context,25));
        stepCount = a.getInt(6,6);
        defaultStep = a.getInt(5,2);

        // A default outside 1..stepCount falls back to step 1. Steps here are 1-based, while tick indices
        // and thumb.step are 0-based.
        if(defaultStep < 1 || defaultStep > stepCount) {
            defaultStep = 1;
        }

        // currentStep is 1-based; onLayout turns it into a 0-based tick index.
        currentStep = defaultStep;
        trackWidth = a.getDimensionPixelOffset(2,dpToPx(context,295));
        lineWidth = a.getDimensionPixelOffset(1, dpToPx(context,1));
        lineColor = a.getColor(0,DEFAULT_LINE_COLOR);
        a.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Placeholder size of screen width by 140 dp, replaced in onMeasure.
        viewWidth = metrics.widthPixels;
        viewHeight = dpToPx(getContext(),140);
        // Integer pixel gap between neighbouring ticks, which needs stepCount of at least 2. With
        // 295 dp at density 2 the track is 590 px, and 590 / 5 gives 118 px.
        stepSpacing = trackWidth / (stepCount - 1);
        // Linear interpolation. With the 15 and 25 dp defaults at density 2 (30 and 50 px), 6
        // steps and default step 2, this gives 20 / 5 * 1 + 30 = 34 px. The value only sizes the
        // "standard" label.
        currentTextSize = (maxTextSize - minTextSize) / (stepCount - 1) * (defaultStep - 1) + minTextSize;
        ticks = new Tick[stepCount];
        for(int i = 0 ;i < ticks.length; i ++) {
            ticks[i] = new Tick();
        }

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.font_sliding_block);
        // The thumb's radius is half the bitmap width; it is used for both drawing and
        // hit-testing.
        thumb = new Thumb(thumbBitmap.getWidth() / 2);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //宽度为 wrap_content
        if(widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            //修正宽度为 父容器传递过来的值
            viewWidth = Math.min(getResources().getDisplayMetrics().widthPixels,widthSize);
        } else if(widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        }

        // Without an exact height the view is capped at 140 dp.
        if(heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            viewHeight = Math.min(dpToPx(getContext(),140),heightSize);
        } else if(heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        }

        setMeasuredDimension(viewWidth,viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(!laidOut) {
            laidOut = true;
        } else {
            return;
        }
        super.onLayout(changed, left, top, right, bottom);

        // The track is centred horizontally, and the tick tops sit at 60% of the height with each
        // tick 8 dp tall. With viewWidth 1080 and trackWidth 590, startX is 245 and the ticks fall
        // at 245, 363 and so on up to 835. The local stepSpacing comes from the same integer
        // division as the field, so drawn positions match the snapping math.
        int startX = (viewWidth - trackWidth) / 2;
        int startY = (int) (viewHeight * 0.6);
        float stepSpacing = trackWidth / (stepCount - 1);
        for(int i = 0 ; i < ticks.length; i ++) {
            float x = startX + i * stepSpacing;
            this.ticks[i].setStartX(x);
            this.ticks[i].setStartY(startY);
            this.ticks[i].setEndX(x);
            this.ticks[i].setEndY(startY + dpToPx(getContext(),8));
        }

        // thumb.step is 0-based. Passing isAnimating true to setThumbPosition places the thumb
        // without firing the listener.
        thumb.setStep(currentStep - 1);
        setThumbPosition(ticks[currentStep - 1].startX, true);
        // The thumb is centred on the tick midline, the same height as the baseline.
        thumb.setPositionY(ticks[currentStep - 1].startY + ticks[currentStep -  1].getLength() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Tick leftTick = this.ticks[0];
        Tick rightTick = this.ticks[stepCount - 1];

        //绘刻度
        paint.setColor(lineColor);
        for(Tick tick : ticks) {
            canvas.drawLine(tick.startX, tick.startY, tick.endX, tick.endY, paint);
        }
        float baseLineStartX = leftTick.startX;
        float baseLineStartY = leftTick.startY + leftTick.getLength() / 2f;
        float baseLineStopX = rightTick.startX;
        canvas.drawLine(baseLineStartX, baseLineStartY, baseLineStopX, baseLineStartY, paint);

        // A black "A" at the min size sits over the left tick and one at the max size over the
        // right tick, each centred on its tick 15 dp above the tick tops.
        paint.setColor(Color.BLACK);
        paint.setTextSize(minTextSize);
        float minTextWidth = paint.measureText("A");
        //绘左端的最小字体尺寸
        float y = leftTick.startY - dpToPx(getContext(),15);
        canvas.drawText("A", leftTick.startX - minTextWidth / 2,y, paint);
        paint.setTextSize(maxTextSize);
        float maxTextWidth =  paint.measureText("A");//计算文字宽带
        //绘右端的最大字体尺寸
        canvas.drawText("A", rightTick.startX - maxTextWidth / 2,y, paint);

        paint.setColor(STANDARD_TEXT_COLOR);
        paint.setTextSize(currentTextSize);
        // The "standard" label uses currentTextSize, fixed in the constructor from defaultStep,
        // and is centred over the default tick. At the first or last step it is lifted by 7 dp
        // plus its own size, above the row of end labels.
        float textWidth = paint.measureText("standard");
        //在默认步数处绘制标准尺寸文字
        float standardTextX = ticks[this.defaultStep - 1].startX - textWidth / 2f;
        if(defaultStep == 1 || defaultStep == stepCount){
            y = y - (dpToPx(getContext(),7) + currentTextSize);
        }
        canvas.drawText("standard", standardTextX, y, paint);

        float drawableRadius = thumb.getRadius();
        // The bitmap's top-left corner is offset by the radius, so the thumb is drawn centred on
        // its position.
        canvas.drawBitmap(thumbBitmap, thumb.getPositionX() - drawableRadius, thumb.getPositionY() -  drawableRadius, null);
    }

    /**
     * Set in onDown when the press lands within the thumb's touch area, and kept for the whole
     * gesture.
     */
    boolean dragging;

    /**
     * The latest snap animation, cancelled before another one starts.
     */
    private ValueAnimator thumbAnimator;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the detector does not consume the event, an ACTION_UP that ends a thumb drag snaps
        // the thumb to the nearest step.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
            float offsetX = thumb.getPositionX() - ticks[0].startX;
            snapToStep(offsetX,false);
        }
        // The view always claims the event, so it keeps getting the rest of the gesture.
        return true;
    }

    /**
     * 吸附到某步
     */
    public void snapToStep(float offsetX, final boolean instant) {

        int newStep = (int) offsetX / stepSpacing;
        if (offsetX % stepSpacing > stepSpacing / 2) {

            newStep++;
        }

        // The number of steps moved, used to scale the animation time.
        int duration = Math.abs(thumb.getStep() - newStep);

        // A tap on the current step does nothing unless a tap animation is still running. A
        // release there still animates briefly to recentre the thumb on its tick.
        if (duration == 0) {

            if (instant && (thumbAnimator == null || !thumbAnimator.isRunning())) {
                return;
            } else {
                duration = 1;
            }
        }


        // A cancelled animator's end listener sees its cancelled flag and skips the final commit,
        // so only the newest target is committed.
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(thumb.getPositionX(), ticks[newStep].startX);
        thumbAnimator = animator;
        animator.setDuration(100 + 30 * duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float newPos = (Float) animation.getAnimatedValue();
                // instant is passed as isAnimating. During a tap animation the in-between
                // positions leave the step alone, while a snap after a drag can update the step
                // and notify as it passes ticks.
                setThumbPosition(newPos, instant);
                postInvalidate();
            }
        });


        final int finalStep = newStep;
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // On a normal end the thumb is placed on the target tick with step tracking on,
                // which commits the final step.
                setThumbPosition(ticks[finalStep].startX, false);
            }
        });
        animator.start();
    }

    /**
     * Clamps the thumb between the first and last tick and stores its X. Unless animating, it
     * works out the 0-based step as the truncated (position - min) / spacing. If that differs from
     * thumb.step, it stores it and reports minTextSize + step times the size increment. For
     * example, 250 px past the first tick with spacing 118 gives step 2, and 30 + 4 * 2 = 38 px.
     */
    public void setThumbPosition(float thumbPosition, boolean isAnimating) {
        float min = ticks[0].startX;
        float max = ticks[stepCount - 1].startX;
        if (thumbPosition < min) {
            thumbPosition = min;
        } else if (thumbPosition > max) {
            thumbPosition = max;
        }
        this.thumb.setPositionX(thumbPosition);

        if (isAnimating) {
            return;
        }
        int oldPos = thumb.getStep();
        // Truncating instead of rounding means that while dragging, the step changes only when the
        // thumb reaches a tick, not at the midpoint between ticks.
        int newPos = (int) (thumbPosition - min) / stepSpacing;

        if (oldPos == newPos) {
            return;
        }

        thumb.setStep(newPos);
        if(fontChangeListener != null) {
            float fontSizeStep = (maxTextSize - minTextSize) / (stepCount - 1);
            float newFontSize = minTextSize + fontSizeStep * newPos;
            fontChangeListener.onFontSizeChanged(newFontSize);
        }
    }

    //刻度
    class Tick {
        float startX;
        float startY;
        float endX;
        float endY;

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        /**
         * 刻度长度
         */
        public float getLength() {
            return Math.abs(endY - startY);
        }
    }

    //轮盘位置信息对象
    class Thumb {
        //识别的中心坐标的X
        float positionX;
        //识别的中心坐标的Y
        float positionY;

        float radius;

        int step;

        public Thumb(float radius) {
            this.radius = radius;
        }

        public float getPositionX() {
            return positionX;
        }

        public float getPositionY() {
            return positionY;
        }

        public void setPositionX(float positionX) {
            this.positionX = positionX;
        }

        public void setPositionY(float positionY) {
            this.positionY = positionY;
        }

        public float getRadius() {
            return radius;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        //检测触摸值是否在轮盘的可触发范围
        public boolean isTouched(float x, float y) {
            double distance = Math.sqrt((positionX - x) * (positionX - x) + (positionY - y) * (positionY - y));
            // The touchable area extends 20 dp beyond the bitmap radius.
            return distance < radius + dpToPx(getContext(),20);
        }

    }

    GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Whether this gesture drags the thumb is decided once, from the down point.
                    // The parent is told not to intercept, so a scrolling container does not take
                    // the touch.
                    dragging = thumb.isTouched(e.getX(), e.getY());
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return super.onDown(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    float x = e.getX();


                    // Taps outside the span between the end ticks are ignored; inside it, the
                    // offset from the first tick is snapped with instant set to true.
                    if (x >= ticks[0].startX && x <= ticks[stepCount - 1].startX) {

                        snapToStep(x - ticks[0].startX,true);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (dragging) {
                        float x = thumb.getPositionX();
                        // distanceX is the previous X minus the current X, so subtracting it makes
                        // the thumb follow the finger. isAnimating false lets the step update and
                        // notify during the drag.
                        setThumbPosition(x - distanceX, false);
                        postInvalidate();

                        return true;

                    } else {

                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }
                }

            };


    /**
     * 根据字体尺寸设置当前步数
     */
    public void setFontSize(float fontSize) {
        // The inverse of the step mapping, truncated and 1-based: with 30 to 50 px and 6 steps, 38
        // px gives 8 / 4 + 1 = 3. It only changes where the first onLayout places the thumb, since
        // later layouts return early and this method neither moves the thumb nor invalidates.
        currentStep  = (int) ((fontSize - minTextSize) / ((maxTextSize - minTextSize) / (stepCount - 1))) + 1;

    }

    /**
     * dp to px
     */
    public int dpToPx(Context context,float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values.
        return (int)(dp * scale +0.5f);
    }

    public interface OnFontChangeListener {
        void onFontSizeChanged(float fontSize);
    }



}
