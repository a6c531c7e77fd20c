/*
 * Draws a spinning prize wheel. WheelView paints the rim and sectors and sits, with the sector
 * labels, in wheelContainer, which is the view that rotates; the Go button sits on the outer
 * layout, stays still and points up at the 270° canvas angle. setSlices fills in the sectors and
 * also adds the Go button. Clicking Go, rotateRandom and rotateToSlice all end in rotateTo, which
 * animates the container, works out which sector stops under the arrow and reports it through
 * ResultListener. Sizes, angles and paints are outer fields shared by both inner views.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LuckyTurnTable extends RelativeLayout {

    private WheelView wheelView;
    private RelativeLayout wheelContainer;
    private GoView goButton;

    /**
     * Raw layout_width and layout_height values read from the XML attributes in the constructor;
     * init sizes the square wheel from the width.
     */
    private int layoutWidthAttr = LayoutParams.WRAP_CONTENT;
    private int layoutHeightAttr = LayoutParams.WRAP_CONTENT;

    private int mode, sliceCount, wheelSize, wheelHeight, ringWidth, goRadius;
    private List<String> labels;
    private List<Integer> sliceValues;
    private boolean compact, oddCount;

    private int primaryColor = Color.parseColor("#5e67e3");
    private int borderColor = Color.parseColor("#b0afcd");
    private int lightSliceColor = Color.parseColor("#efeefe");
    private int oddSliceColor = Color.parseColor("#e0dffe");
    private int darkSliceColor = Color.parseColor("#ffffff");
    private int goColor = Color.parseColor("#d63b63");

    // Sector angles
    private float[] sliceAngles;
    // Main wheel paint
    private Paint wheelPaint;
    // Sector fill paint
    private Paint slicePaint;
    // Go paint
    private Paint goPaint;
    // Sector border paint
    private Paint borderPaint;
    // Main wheel RectF
    private RectF wheelRect;
    // Index of the sector the wheel stops on
    private int resultIndex;
    // Sector text display
    private List<TextView> sliceLabels;
    // Result callback
    private ResultListener resultListener;
    // Turntable rotation animation
    private ObjectAnimator rotateAnimator;
    /**
     * canClickGo starts false, so Go clicks are ignored until setIsCanClickGo(true). canRotate
     * starts true; when false, rotateTo returns without spinning or calling the listener.
     */
    private boolean canClickGo;
    private boolean canRotate = true;
    private Context context;

    public LuckyTurnTable(Context context) {
        this(context, null);
    }

    public LuckyTurnTable(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyTurnTable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are scanned before init runs, because init reads layoutWidthAttr.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("layout_width".equals(attrs.getAttributeName(i))) {
                    layoutWidthAttr = attrs.getAttributeIntValue(i, LayoutParams.WRAP_CONTENT);
                }
                if ("layout_height".equals(attrs.getAttributeName(i))) {
                    layoutHeightAttr = attrs.getAttributeIntValue(i, LayoutParams.WRAP_CONTENT);
                }
            }
        }

        this.context = context;
        init();
    }

    private void init() {
        // View size is a square
        int size = layoutWidthAttr == LayoutParams.WRAP_CONTENT ||
                layoutWidthAttr == LayoutParams.MATCH_PARENT ? 120
                : layoutWidthAttr;

        // WRAP_CONTENT and MATCH_PARENT fall back to 120 dp, and any other value is taken as dp.
        // With 120 dp, goRadius is 120 / 8 = 15 dp and the ring is 10 dp.
        wheelSize = dpToPx(size);
        wheelHeight = wheelSize;
        ringWidth = dpToPx(10);
        goRadius = dpToPx(size / 8);
        wheelContainer = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(wheelContainer, params);

        wheelView = new WheelView(context);
        LayoutParams wheelParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        wheelParams.addRule(CENTER_IN_PARENT);
        wheelContainer.addView(wheelView, wheelParams);

        // Create Go button
        goButton = new GoView(context);
        // The wheel must be created before this button because WheelView's constructor creates
        // goPaint, which GoView draws with. The button itself is attached only in layoutLabels.
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canClickGo) {
                    return;
                }

                if (null != rotateAnimator && rotateAnimator.isRunning()) {
                    Toast.makeText(context, "The LuckyTable is running, waiting...", Toast.LENGTH_SHORT).show();
                    return;
                }
                rotateRandom();
            }
        });
    }

    public void setWheelSize(int dp, int height) {
        // compact is only ever set to true, so after one size under 80 dp the 5 dp ring and
        // smaller Go radius remain for later calls. Example: 60 dp sets compact and gives goRadius
        // 60 / 12 = 5 dp.
        if (dp < 80) {
            compact = true;
        }

        wheelSize = dpToPx(dp);
        wheelHeight = dpToPx(height);
        if (compact) {
            ringWidth = dpToPx(5);
            goRadius = dpToPx(dp / 12);
        } else {
            ringWidth = dpToPx(10);
            goRadius = dpToPx(dp / 8);
        }
        // These calls only redraw, so new measured sizes apply on each view's next layout pass.
        // Label positions come from wheelSize in layoutLabels, so calling this before setSlices
        // keeps them in step.
        wheelView.invalidate();
        goButton.invalidate();
    }

    /**
     * layoutLabels reads one label per slice. Only mode 0 shows the texts; other modes get blank
     * labels. An empty list gives 360f / 0 = Infinity and no slices.
     */
    public void setSlices(int mode, List<String> texts) {
        this.mode = mode;
        sliceCount = texts.size();
        labels = new ArrayList<>();
        sliceValues = new ArrayList<>();
        for (int i = 0; i < sliceCount; i++) {
            if (mode == 0) {
                labels.add(texts.get(i));
            } else {
                labels.add("");
            }
        }

        // Every sector gets the same angle
        float dd = 360f / sliceCount;
        sliceAngles = new float[sliceCount];
        for (int i = 0; i < sliceAngles.length; i++) {
            sliceAngles[i] = dd;
        }

        // With an odd sector count the last sector gets its own color
        oddCount = ((sliceCount % 2) != 0);

        wheelView.requestLayout();
        wheelView.invalidate();
        layoutLabels();
    }

    public void setIsCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public void setIsCanClickGo(boolean canClickGo) {
        this.canClickGo = canClickGo;
    }

    public void rotateTo(int angle) {
        if (!canRotate) {
            return;
        }
        // The animation always starts from 0 and runs eight full turns plus angle, so the final
        // rotation faces the same way as angle. Example: angle 200 ends at 2880 + 200 = 3080°.
        rotateAnimator = ObjectAnimator.ofFloat(wheelContainer,
                "rotation", 0, 360 * 8 + angle);
        rotateAnimator.setDuration(4_000);
        rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animator.cancel calls onAnimationCancel and then onAnimationEnd, so
                // cancelRotation still delivers onRotateEnd.
                if (resultListener != null) {
                    resultListener.onRotateEnd(resultIndex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rotateAnimator.start();

        // resultIndex is computed right after start and before onRotateStart, so both callbacks
        // receive the sector that will land under the arrow.
        computeResultIndex(angle);

        if (resultListener != null) {
            resultListener.onRotateStart(resultIndex);
        }
    }

    public void rotateRandom() {
        rotateTo(new Random().nextInt(360));
    }

    public void rotateToSlice(int index) {
        // min becomes sliceAngles[0] plus the sum of the first index angles, and the branches turn
        // it into a rotation range that puts sector index under 270°. With four 90° slices, index
        // 2 gives 270, then 360, with max 450. A result such as 400 gives 270 - 400 = -130, which
        // is matched from the last sector and lands on index 2.
        float min = sliceAngles[0];
        for (int i = 0; i < index; i++) {
            min += sliceAngles[i];
        }
        if (min < 270) {
            min = 270 - min;
        } else {
            min = 270 + (360 - min);
        }
        float max = min + sliceAngles[index];
        // nextInt(max - min - 1) + min + 1 excludes both ends. For a 90° span starting at 180, the
        // result is 181..269.
        float result = new Random().nextInt((int) (max - min - 1)) + min + 1;
        Log.e("LuckyTable", "max:" + max + "  min:" + min + "  index:" + index + "  result:" + result);

        rotateTo((int) result);
    }

    public void cancelRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    private void computeResultIndex(int angle) {
        // Turning the container clockwise by angle brings wheel angle 270 - angle under the top
        // pointer. A non-negative value is matched by walking the sectors forward from 0°. A
        // negative value counts that many degrees back from 360° and is matched from the last
        // sector. Example with four 90° slices: angle 300 gives -30, which is 30 back from 360°,
        // so sector 3. With no sectors, resultIndex keeps its previous value.
        int temp = 270 - angle;
        if (temp >= 0) {
            float min = 0;
            for (int i = 0; i < sliceCount; i++) {
                if (temp >= min && temp < min + sliceAngles[i]) {
                    resultIndex = i;
                    return;
                }
                min += sliceAngles[i];
            }
        } else {
            temp = -temp;
            float max = 0;
            for (int i = sliceCount - 1; i >= 0; i--) {
                if (temp >= max && temp < max + sliceAngles[i]) {
                    resultIndex = i;
                    return;
                }
                max += sliceAngles[i];
            }
        }
    }

    public void setOnTurnTableResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    // Reset the position of sector text
    private void layoutLabels() {
        // Old labels are removed from the container first, so repeated setSlices calls do not
        // stack label views.
        if (sliceLabels == null) {
            sliceLabels = new ArrayList<>();
        } else {
            for (TextView label : sliceLabels) {
                wheelContainer.removeView(label);
            }
            sliceLabels.clear();
        }

        float begin = 0;
        // perWidth is half the wheel size, using integer division before the float, so each label
        // is a quarter of the wheel wide.
        float perWidth = wheelSize / 2;
        for (int i = 0; i < sliceCount; i++) {
            TextView label = new TextView(context);
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            // Rotation angle
            label.setRotation(sliceAngles[i] / 2 + begin);
            sliceLabels.add(label);
            LayoutParams params = new LayoutParams((int) perWidth / 2, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            // Each label is centered, then pushed along its sector's middle angle to a radius of a
            // quarter wheel plus 5 dp. With four 90° slices the first label sits at 45°, below and
            // to the right of center, since canvas angles grow clockwise.
            float degree = begin + sliceAngles[i] / 2;
            double x = perWidth / 2 + dpToPx(5);
            x = x * Math.cos(degree * Math.PI / 180);
            double y = perWidth / 2 + dpToPx(5);
            y = y * Math.sin(degree * Math.PI / 180);
            label.setTranslationX((float) x);
            label.setTranslationY((float) y);

            wheelContainer.addView(label, params);
            begin += sliceAngles[i];
        }
        // The button is removed and re-added so it is the last child, drawn above the wheel
        // container. Because it belongs to the outer layout, it does not rotate with the wheel.
        removeView(goButton);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(goButton, params);
    }

    public interface ResultListener {
        void onRotateStart(int index);

        void onRotateEnd(int index);
    }

    /**
     * Measured 2 × goRadius wide and 4 × goRadius tall, so when centered in the layout, the
     * circle's center at (goRadius, 2 × goRadius) lands on the wheel center, and the triangle tip
     * reaches 2 × goRadius above it.
     */
    public class GoView extends AppCompatTextView {

        public GoView(Context context) {
            super(context);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            setTextColor(Color.WHITE);
            setGravity(Gravity.CENTER);
            setText("Go");
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The shape is painted before super.onDraw so the "Go" text appears on top of it.
            drawGo(canvas);
            super.onDraw(canvas);
        }

        private void drawGo(Canvas canvas) {
            goPaint.setColor(goColor);
            canvas.drawCircle(goRadius, goRadius * 2, goRadius, goPaint);
            Path path = new Path();
            path.moveTo(goRadius / 2, goRadius * 2);
            path.lineTo(goRadius, 0);
            path.lineTo(goRadius * 3 / 2, goRadius * 2);
            canvas.drawPath(path, goPaint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(goRadius * 2, goRadius * 4);
        }
    }

    public class WheelView extends View {
        public WheelView(Context context) {
            super(context);
            initPaints();
        }

        private void initPaints() {
            wheelPaint = new Paint();
            wheelPaint.setColor(Color.BLUE);

            slicePaint = new Paint();
            slicePaint.setAntiAlias(true);

            goPaint = new Paint();
            goPaint.setColor(Color.RED);
            goPaint.setAntiAlias(true);
            goPaint.setTextSize(40);

            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2);

            wheelRect = new RectF();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draw rim
            drawRim(canvas);
            // Draw sector
            drawSlices(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(wheelSize, wheelHeight);
        }

        private void drawRim(Canvas canvas) {
            // Draw outer ring
            wheelPaint.setStyle(Paint.Style.FILL);
            // FILL is set first on every draw because the end of drawRim leaves wheelPaint as
            // STROKE.
            wheelPaint.setColor(primaryColor);
            canvas.drawCircle(
                    wheelSize / 2,
                    wheelHeight / 2,
                    wheelSize / 2,
                    wheelPaint
            );

            // Draw inner disc
            wheelPaint.setColor(Color.WHITE);
            canvas.drawCircle(
                    wheelSize / 2,
                    wheelHeight / 2,
                    wheelSize / 2 - ringWidth,
                    wheelPaint
            );

            // The canvas is moved to the wheel center and not restored, so the dots, the arcs and
            // drawSlices all draw around the origin.
            canvas.translate(wheelSize / 2, wheelHeight / 2);

            // Draw dots on the rim every 10°, leaving a 60° gap after the 13th dot
            int width = ringWidth / 4;
            // Dots fall at -150°..-30° and 30°..150°, 13 each, centered in the ring with radius
            // ringWidth / 4. The 60° gaps around 0° and 180° are left for the two arcs drawn
            // below.
            canvas.rotate(-150);
            int r = -150;
            for (int i = 0; i < 26; i++) {
                canvas.drawCircle(wheelSize / 2 - ringWidth / 2, 0, width, wheelPaint);
                if (i == 12) {
                    canvas.rotate(60);
                    r += 60;
                } else {
                    canvas.rotate(10);
                    r += 10;
                }
            }
            // r tracks the net rotation, -150 + 12 × 10 + 60 + 13 × 10 = 160°, and rotating back
            // by it leaves the arcs and sectors on an unrotated canvas.
            canvas.rotate(-r);

            float bw = wheelSize / 2 - ringWidth / 2;
            wheelRect.set(-bw, -bw, bw, bw);
            wheelPaint.setStyle(Paint.Style.STROKE);
            wheelPaint.setStrokeWidth(dpToPx(2));
            // right
            canvas.drawArc(wheelRect, -20, 40, false, wheelPaint);
            // left
            canvas.drawArc(wheelRect, 160, 40, false, wheelPaint);
        }

        private void drawSlices(Canvas canvas) {
            // Sectors fill the white inner disc. Each is drawn from 0°, and the canvas is then
            // rotated by its angle, so sector i starts at the sum of the earlier angles, measured
            // clockwise from the right. The border line marks each sector's starting edge.
            float bw = wheelSize / 2 - ringWidth;
            wheelRect.set(-bw, -bw, bw, bw);

            for (int i = 0; i < sliceCount; i++) {
                // Colors alternate by index. With an odd count, the last and first sectors are
                // both even and adjacent, so the last one takes oddSliceColor: with five sectors,
                // index 4 sits next to index 0.
                if (oddCount && i == sliceCount - 1) {
                    slicePaint.setColor(oddSliceColor);
                } else {
                    slicePaint.setColor((i % 2 == 0) ? lightSliceColor : darkSliceColor);
                }
                canvas.drawArc(wheelRect, 0, sliceAngles[i], true, slicePaint);
                canvas.drawLine(0, 0, bw, 0, borderPaint);
                canvas.rotate(sliceAngles[i]);
            }
        }
    }
}
