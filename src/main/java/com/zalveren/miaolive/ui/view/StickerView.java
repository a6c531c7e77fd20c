/*
 * Draws a bitmap sticker through one Matrix, with an outline, a scale handle on the bottom-right
 * corner and a close handle on the top-left corner, and lets touches drag, scale or delete it.
 * setWaterMark must run first, because it builds the corner array, the matrix and the mapped
 * buffers that onDraw, the hit tests and the transform methods read. Each frame, onDraw maps the
 * corners through the matrix; in editable mode it also redraws the text view onto a fresh copy of
 * the source bitmap. Touch handling, moveTo, scaleTo and setRocateDegree all post changes to the
 * same matrix and share lastX, lastY, center and scale. An OnStickerTouchListener is told about
 * selection, edit, double tap, delete and the reported transform.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;

import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.util.LogUtil;

import mg.com.mlive.mliveapp.R;

public class StickerView extends View {

    private SizeAdjustingTextView textView;
    private Bitmap watermark;
    private final String text = "";

    //外框四个点的坐标
    private float[] corners;
    //当前图片四顶点变化后的坐标
    private float[] mappedPoints;
    //外框的矩形
    private RectF originalRect;
    //当前的矩形
    private RectF mappedRect;

    //控制点的画笔
    private Paint strokePaint, handlePaint;
    //控制点的bitmap
    private Bitmap scaleIcon, closeIcon;

    /**
     * Sizes of the drawn scale and close icons, read once in init; they set both where each icon
     * is drawn and the square hit area around its corner.
     */
    private float scaleIconWidth;
    private float scaleIconHeight;
    private float closeHandleWidth;
    private float closeHandleHeight;

    private Matrix matrix;

    private PointF center = new PointF();
    private float lastX;
    private float lastY;
    private boolean scaling;
    private boolean dragging;
    private boolean showControls = true;


    /**
     * Running scale factor from touch scaling and scaleTo. A step is applied only if the product
     * stays within MIN_SCALE..MAX_SCALE, so at scale 14 a 1.2 step (16.8) is dropped whole rather
     * than clamped.
     */
    private float scale = 1f;
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 15f;

    private boolean editable;
    private int textSize = 20;
    private RectF viewRect;
    /**
     * Last size passed to scaleTo; both are 0 until the first call, and an unchanged width makes
     * scaleTo return at once.
     */
    int lastWidth, lastHeight;
    private Canvas canvas;
    private DisplayMetrics displayMetrics;
    private Bitmap scaleBitmap;
    private float scaleHandleWidth;
    private float scaleHandleHeight;
    private int textColor;
    private Bitmap sourceBitmap;
    private long lastClickTime;
    /**
     * Milliseconds within which a second press inside the sticker counts as a double tap.
     */
    private final long doubleTapTimeout = 200;
    private RectF textBounds;
    private boolean rotating = false;
    private boolean firstLayout = true;
    private boolean moved;
    private boolean deletePending = false;
    private int screenWidth, screenHeight;
    /**
     * Angle last reported through onStickerTransform or applied by setRocateDegree, stored as
     * whole degrees; setRocateDegree rotates only by the difference from it.
     */
    private int rotateDegree = 0;

    private OnStickerTouchListener listener;

    public StickerView(Context context, boolean editable) {
        this(context, null, editable);
    }

    public StickerView(Context context, AttributeSet attrs, boolean editable) {
        this(context, attrs, 0, editable);
    }

    /**
     * The screen size is read once here; it later bounds drag and moveTo targets and the sizes
     * given to scaleTo.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyle, boolean editable) {
        super(context, attrs, defStyle);
        init(editable);
        screenWidth = ScreenUtils.getWidth();
        screenHeight = ScreenUtils.getHeight();
    }

    /**
     * Only editable stickers get the offscreen canvas, text bounds and text view, so updateBounds,
     * the text path of setText and the editable branch of onDraw depend on the flag fixed at
     * construction.
     */
    private void init(boolean _editable) {
        editable = _editable;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(Color.WHITE);

        displayMetrics = getResources().getDisplayMetrics();
        if (editable) {
            textBounds = new RectF();
            canvas = new Canvas();
            textView = new SizeAdjustingTextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);

            textView.setText(text, TextView.BufferType.NORMAL);

            textColor = Color.WHITE;
            textView.setBackgroundColor(Color.parseColor("#00000000"));
            textView.setTextColor(textColor);
            textView.setTextSize(spToPx(textSize));
        }

        // Copies the stroke settings (anti-alias, stroke style, width 4) and changes only the
        // color and a soft 2dp shadow.
        handlePaint = new Paint(strokePaint);
        handlePaint.setColor(Color.parseColor("#ff7700"));
        handlePaint.setShadowLayer(dpToPx(2), 0, 0, Color.parseColor("#33000000"));

        scaleIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.box_scale);
        scaleIconWidth = scaleIcon.getWidth();
        scaleIconHeight = scaleIcon.getHeight();

        // The same scale drawable is decoded a second time; only its size is used, to size the
        // top-right hit area in isOnEditIcon, where nothing is drawn.
        scaleBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.box_scale);
        scaleHandleWidth = scaleBitmap.getWidth();
        scaleHandleHeight = scaleBitmap.getHeight();

        closeIcon = BitmapFactory
                .decodeResource(getResources(), R.drawable.box_close);
        closeHandleWidth = closeIcon.getWidth();
        closeHandleHeight = closeIcon.getHeight();
    }

    /**
     * In editable mode the bitmap is kept as sourceBitmap and drawing goes onto a mutable
     * ARGB_8888 copy, so text rendered into it leaves the source untouched. A null bitmap skips
     * the copy and sets watermark to null, which makes onDraw draw nothing.
     */
    public void setWaterMark(@NonNull Bitmap bitmap) {
        if (editable && null != bitmap) {
            sourceBitmap = bitmap;
            watermark = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas.setBitmap(watermark);
        } else {
            watermark = bitmap;
        }

        setFocusable(true);
        try {
            if (null != watermark) {
                float width = watermark.getWidth();
                float height = watermark.getHeight();
                // Five x,y pairs in a fixed order: 0-1 top-left (close handle), 2-3 top-right
                // (edit area), 4-5 bottom-right (scale handle), 6-7 bottom-left, 8-9 center. The
                // hit tests and onTouchEvent index the mapped copy by these positions.
                corners = new float[]{
                        0f, 0f, // top left
                        width, 0f, // top right
                        width, height, // bottom right
                        0f, height, // bottom left
                        width / 2, height / 2 // centered
                };
                originalRect = new RectF(0, 0, width, height);
                mappedPoints = new float[10];
                mappedRect = new RectF();
                // Each call with a bitmap builds a new matrix, so any earlier drag, scale or
                // rotation is discarded and the sticker restarts offset by (80, 200).
                matrix = new Matrix();
                matrix.postTranslate(80, 200);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        postInvalidate();
    }


    /**
     * Requires an editable sticker, since textBounds and textView exist only then. The bounds are
     * passed to the text view, and the first-layout block runs at most once because it clears
     * firstLayout.
     */
    public void updateBounds(float left, float top, float right, float bottom) {
        textBounds.set(left, top, right, bottom);
        textView.setBounds(textBounds);
        if (firstLayout && null != canvas) {
            matrix.mapPoints(mappedPoints, corners);
            int mappedW = (int) (mappedPoints[4] - mappedPoints[0]);
            int mappedH = (int) (mappedPoints[5] - mappedPoints[1]) / 2;
            int boundHeight = (int) (bottom - top) / 2;
            int tx = mappedW / 2;
            int sy = (int) (right - left) / 2;
            canvas.translate(0, 0);
            firstLayout = false;
        }
        invalidate();
    }

    /**
     * Null or empty text becomes an empty string; a non-editable sticker ignores the text and only
     * redraws.
     */
    public void setText(String _text) {
        if (editable) {
            if (TextUtils.isEmpty(_text)) {
                textView.setText("", TextView.BufferType.NORMAL);
            } else {
                textView.setText(_text, TextView.BufferType.NORMAL);
            }
        }

        invalidate();
    }

    public Matrix getMarkMatrix() {
        return matrix;
    }

    /**
     * Returns a centered box as left, top, right, bottom: the middle half horizontally and the
     * middle third vertically. For 1080 by 1920 this gives 270, 640, 810, 1280; integer division
     * truncates, so a width of 1001 gives 250 and 750.
     */
    public int[] computeSizes(int sw, int sh) {
        // try to
        // calculate
        // it based
        // on view
        // boundaries
        int[] sizes = new int[4];
        sizes[0] = sw / 4; // left
        sizes[1] = sh / 3; // top
        sizes[2] = sizes[0] * 3; // right
        sizes[3] = sizes[1] * 2; // bottom
        return sizes;
    }

    /**
     * Overridden so that any change of focusability also posts a redraw.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before setWaterMark has supplied a bitmap, or after deletion has
        // cleared it.
        if (null == watermark || null == matrix) {
            return;
        }

        // Corners and bounds are remapped every frame, and onTouchEvent hit-tests against these
        // values. mappedRect is the axis-aligned box around the transformed bitmap, so on a
        // rotated sticker it also covers area outside the bitmap itself.
        matrix.mapPoints(mappedPoints, corners);
        matrix.mapRect(mappedRect, originalRect);
        // draw controls
        if (showControls) {
            // draw boundary around the picture element
            canvas.drawLine(mappedPoints[0], mappedPoints[1], mappedPoints[2],
                    mappedPoints[3], handlePaint);
            canvas.drawLine(mappedPoints[2], mappedPoints[3], mappedPoints[4],
                    mappedPoints[5], handlePaint);
            canvas.drawLine(mappedPoints[4], mappedPoints[5], mappedPoints[6],
                    mappedPoints[7], handlePaint);
            canvas.drawLine(mappedPoints[6], mappedPoints[7], mappedPoints[0],
                    mappedPoints[1], handlePaint);
            // draw controls

            canvas.drawBitmap(scaleIcon,
                    mappedPoints[4] - (scaleIconWidth / 2f),
                    mappedPoints[5] - (scaleIconHeight / 2f),
                    handlePaint);

            canvas.drawBitmap(closeIcon,
                    mappedPoints[0] - (closeHandleWidth / 2f),
                    mappedPoints[1] - (closeHandleHeight / 2f),
                    handlePaint);


        }

        // Turns on anti-aliasing and bitmap filtering for the view canvas before the bitmap is
        // drawn through a possibly scaled or rotated matrix.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));

        // Each frame starts from a fresh copy of sourceBitmap, so text from earlier frames never
        // builds up. The text view is then drawn centered on it: a 400 px wide bitmap with a 200
        // px wide text view gives dx = 100.
        if (editable) {
            watermark = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.canvas.setBitmap(watermark);
            this.canvas.save();
            float dx = (watermark.getWidth() - textView.getWidth()) / 2f;
            float dy = (watermark.getHeight() - textView.getHeight()) / 2f;
            this.canvas.translate(dx, dy);
            textView.draw(this.canvas);
            this.canvas.restore();
        }

        canvas.drawBitmap(watermark, matrix, strokePaint);
    }

    public SizeAdjustingTextView getSizeTextView() {
        return textView;
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Renders the whole view at its current size into a new ARGB_8888 bitmap with the handles
     * hidden, then turns the handles back on even if they were hidden before. The view must
     * already have a size, because createBitmap rejects a width or height of zero.
     */
    public Bitmap getBitmap() {
        Bitmap b2 = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(b2);
        showControls = false;
        draw(c2);
        showControls = true;

        c2.save();

        return b2;
    }


    public void setShowDrawController(boolean isShow) {
        showControls = isShow;
        invalidate();
    }

    /**
     * Hit test for a square the size of the scale icon, centered on the mapped bottom-right
     * corner; the square stays axis-aligned when the sticker rotates.
     */
    private boolean isOnScaleIcon(float x, float y) {
        float centerX = mappedPoints[4];
        float centerY = mappedPoints[5];
        RectF rectF = new RectF(centerX - scaleIconWidth / 2, centerY - scaleIconHeight / 2,
                centerX + scaleIconWidth / 2, centerY + scaleIconHeight / 2);
        if (rectF.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Same test around the mapped top-left corner, where the close icon is drawn.
     */
    private boolean isOnCloseIcon(float x, float y) {
        float centerX = mappedPoints[0];
        float centerY = mappedPoints[1];
        RectF rectF = new RectF(centerX - closeHandleWidth / 2, centerY - closeHandleHeight / 2,
                centerX + closeHandleWidth / 2, centerY + closeHandleHeight / 2);
        if (rectF.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Same test around the mapped top-right corner, sized by the second scale bitmap; nothing is
     * drawn there, so the area cannot be seen.
     */
    private boolean isOnEditIcon(float x, float y) {
        float centerX = mappedPoints[2];
        float centerY = mappedPoints[3];
        RectF rectF = new RectF(centerX - scaleHandleWidth / 2, centerY - scaleHandleHeight / 2,
                centerX + scaleHandleWidth / 2, centerY + scaleHandleHeight / 2);
        if (rectF.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * ACTION_DOWN picks one mode in order of priority: scale handle, close handle, top-right area,
     * inside the bounds, or outside. Returning true keeps MOVE and UP events coming; a press
     * outside returns false, so the gesture passes on to other views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) return false;

        // Captured once from the measured size at the first touch and not refreshed afterwards.
        if (null == viewRect) {
            viewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN:
                if (isOnScaleIcon(x, y)) {
                    scaling = true;
                    lastY = y;
                    lastX = x;
                    // The scale pivot becomes the midpoint between the matrix origin and the touch
                    // point, not the center of the sticker.
                    updateCenter(x, y);
                } else if (isOnCloseIcon(x, y)) {
                    // A press here only arms deletion; ACTION_UP deletes only if the finger is
                    // also released over the close handle.
                    deletePending = true;
                } else if (isOnEditIcon(x, y)) {
                    if (null != listener) {
                        listener.onStickerSelected(this);
                    }
                } else if (mappedRect.contains(x, y)) {
                    setShowDrawController(true);
                    lastY = y;
                    lastX = x;
                    dragging = true;
                    moved = false;
                    if (null != listener) {
                        listener.onStickerEdit(this);
                    }

                    // A press within 200 ms of the recorded time fires onStickerDoubleTap.
                    // lastClickTime advances only outside that window: presses at 1000 and 1150 ms
                    // make a double tap, while at 1000 and 1300 ms the second press becomes the
                    // new reference.
                    long clickTime = System.currentTimeMillis();

                    if (clickTime - lastClickTime > doubleTapTimeout) {
                        lastClickTime = clickTime;
                    } else {
                        // double tap
                        if (null != listener) {
                            listener.onStickerDoubleTap(this);
                        }
                    }
                } else {
                    setShowDrawController(false);
                    if (null != listener) {
                        // Width is the x-difference along the top edge and height the y-difference
                        // along the right edge; these equal the side lengths only while the
                        // sticker is unrotated.
                        double imageWidth = (double) ((mappedPoints[2] - mappedPoints[0]));
                        double imageHeight = (double) ((mappedPoints[5] - mappedPoints[3]));
                        // Called for its side effects: it moves the pivot using the bottom-right
                        // corner and sets lastX and lastY to that corner.
                        getDragRotation(mappedPoints[4], mappedPoints[5]);
                        // Angle of the top edge in screen coordinates, where y grows downward: an
                        // edge from (0,0) to (100,100) gives 45, a clockwise tilt. The int cast
                        // below drops the fraction.
                        float degree = (float) Math.toDegrees(Math.atan2(
                                mappedPoints[3] - mappedPoints[1], mappedPoints[2] - mappedPoints[0]));
                        listener.onStickerTransform(mappedPoints[0], mappedPoints[1], imageWidth, imageHeight, degree);
                        rotateDegree = (int) degree;
                    }
                    return false;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Scaling compares the pivot's distance to the current bottom-right corner with
                // its distance to the finger. With the corner 100 px away and the finger 150 px
                // away the factor is 1.5; at scale 1 the new 1.5 is in range, so it is applied
                // around the pivot.
                if (scaling) {
                    // This rotation step runs only while rotating is true; it turns the sticker by
                    // the angle swept around the pivot since the last touch.
                    if (rotating) {
                        float rotationDelta = getRotationDelta(motionEvent);
                        matrix.postRotate(rotationDelta, center.x, center.y);
                    }
                    float nowDistance = distanceFromCenter(mappedPoints[4], mappedPoints[5]);
                    float currDistance = distanceFromCenter(motionEvent.getX(), motionEvent.getY());

                    // This is the absolute difference of the two distances, so no scaling happens
                    // when the finger is exactly as far from the pivot as the corner is.
                    float diffLength = (float) Math.sqrt((nowDistance - currDistance) * (nowDistance - currDistance));
                    if (diffLength > 0) {
                        float scaleDelta = currDistance / nowDistance;
                        float nowScale = scale * scaleDelta;
                        if ((nowScale >= MIN_SCALE)
                                && (nowScale <= MAX_SCALE)) {
                            matrix.postScale(scaleDelta, scaleDelta, center.x,
                                    center.y);
                            scale = nowScale;
                        }
                    }
                    invalidate();
                    lastX = x;
                    lastY = y;
                    return true;
                } else if (dragging) {
                    // The finger position is clamped to the screen size, not to the view, before
                    // the step is computed, so movement along an axis stops once the finger is
                    // outside 0..screenWidth or 0..screenHeight.
                    float toX = x;
                    float toY = y;
                    if (x < 0) {
                        toX = 0;
                    }
                    if (toX > screenWidth) {
                        toX = screenWidth;
                    }

                    if (toY < 0) {
                        toY = 0;
                    }
                    if (toY > screenHeight) {
                        toY = screenHeight;
                    }

                    float dX = toX - lastX;
                    float dY = toY - lastY;
                    scaling = false;
                    // moved stays false only while every step so far is under half a pixel on both
                    // axes; once set, it stays true until the next press inside the sticker.
                    if (moved == false && Math.abs(dX) < .5f && Math.abs(dY) < .5f) {
                        moved = false;
                    } else {
                        moved = true;
                    }
                    matrix.postTranslate(dX, dY);
                    postInvalidate();
                    lastX = toX;
                    lastY = toY;
                    return true;
                }
                break;

            // ACTION_UP has no break and continues into the ACTION_CANCEL reset, so both clear the
            // touch position and the gesture flags.
            case MotionEvent.ACTION_UP:
                scaling = false;
                // Deletion needs both the press and the release on the close handle; a release
                // elsewhere only clears the armed flag in the reset below.
                if (isOnCloseIcon(x, y)) {
                    if (deletePending) {
                        deletePending = false;
                        deleteWaterMark();
                    }
                }
            case MotionEvent.ACTION_CANCEL:
                lastX = 0;
                lastY = 0;
                scaling = false;
                dragging = false;
                deletePending = false;
                break;
        }

        return true;
    }

    /**
     * Moves by the difference from the previous target in lastX and lastY, so setLastTouch, a
     * touch or an earlier moveTo must seed them first. From (100,100), moveTo(150,80) translates
     * by (50,-20); targets are clamped to the screen in the same way as drags.
     */
    public void moveTo(int toX, int toY) {

        if (toX < 0) {
            toX = 0;
        }
        if (toX > screenWidth) {
            toX = screenWidth;
        }

        if (toY < 0) {
            toY = 0;
        }
        if (toY > screenHeight) {
            toY = screenHeight;
        }

        float dX = toX - lastX;
        float dY = toY - lastY;
        matrix.postTranslate(dX, dY);
        postInvalidate();
        lastX = toX;
        lastY = toY;
        invalidate();
    }

    public void setLastTouch(int x, int y) {
        lastX = x;
        lastY = y;
    }

    /**
     * Scales toward a requested size measured from the matrix translation, covering only half the
     * distance on each call. An unchanged width returns at once, and width and height are capped
     * at the screen size.
     */
    public void scaleTo(int width, int height) {
        if (lastWidth == width) {
            return;
        }
        if (lastWidth == 0) {
            lastWidth = width;
        }
        if (lastHeight == 0) {
            lastHeight = height;
        }
        if (width > screenWidth) {
            width = screenWidth;
        }

        if (height > screenHeight) {
            height = screenHeight;
        }

        // The pivot is the midpoint between the matrix origin and the mapped bottom-right corner
        // from the last onDraw: origin (80,200) and corner (480,600) give (280,400), the center
        // while the sticker is unrotated.
        updateCenter(mappedPoints[4], mappedPoints[5]);
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        float originX = mValues[Matrix.MTRANS_X];
        float originY = mValues[Matrix.MTRANS_Y];

        //图片右下角坐标，然后根据图片宽度计算图片的大小
        float cornerX;
        float cornerY;
        if (null == watermark) {
            return;
        } else {
            // These expand the matrix applied to the local corner (width, height), giving the same
            // point that onDraw stores in mappedPoints[4] and [5].
            cornerX = mValues[Matrix.MSCALE_X] * watermark.getWidth() + mValues[Matrix.MSKEW_X] * watermark.getHeight() + mValues[Matrix.MTRANS_X];
            cornerY = mValues[Matrix.MSKEW_Y] * watermark.getWidth() + mValues[Matrix.MSCALE_Y] * watermark.getHeight() + mValues[Matrix.MTRANS_Y];
        }
        float targetWidth = width;
        float targetHeight = height;

        //当前右下角到中心点的距离
        float nowDistance = distanceFromCenter(mappedPoints[4], mappedPoints[5]);

        //目标右下角到中心点的距离
        float currDistance = distanceFromCenter(originX + targetWidth, originY + targetHeight);
        LogUtil.log("Scale", "now:" + nowDistance + "  curr:" + currDistance);

        // Covers half the gap to the target: a current distance of 200 and a target of 300 give
        // 250, so scaleDelta is 1.25.
        currDistance = nowDistance + (currDistance - nowDistance) / 2;

        float dx = - (targetWidth - (cornerX - originX)) / 2;
        float dy = - (targetHeight - (cornerY - originY)) / 2;
        float distanceDiff = nowDistance - currDistance;

        float diffLength = (float)Math.sqrt(distanceDiff*distanceDiff);
        if (diffLength > 0) {
            float scaleDelta = currDistance / nowDistance;
            float nowScale = scale * scaleDelta;
            LogUtil.log("Scale", "width" + width + "  height:" + height  + "  f1:" + originX + "  f2" + originY + "  f7:" + cornerX + "  f8:" + cornerY + "  nowLen:" + nowDistance + "  curr:" + currDistance + "  dx:" + dx + "  dy:" + dy + "  scale:" + scaleDelta + "  nowsc:" + nowScale);
            // As in touch scaling, a step that would leave 0.2..15 is skipped whole, but lastWidth
            // and lastHeight are still updated below.
            if ((nowScale >= MIN_SCALE)
                    && (nowScale <= MAX_SCALE)) {
                matrix.postScale(scaleDelta, scaleDelta, center.x,
                        center.y);
                scale = nowScale;
            }
            postInvalidate();
        }
        lastWidth = width;
        lastHeight = height;
    }

    /**
     * Rotates around the current pivot by the requested angle minus rotateDegree, so passing the
     * value last reported through onStickerTransform changes nothing.
     */
    public void setRocateDegree(double rocateDegree) {
        if (rotateDegree == rocateDegree) {
            return;
        }
        matrix.postRotate((float) (rocateDegree - rotateDegree), center.x, center.y);
        rotateDegree = (int) rocateDegree;
        invalidate();
    }

    /**
     * Clearing the bitmap makes onDraw draw nothing, while the matrix stays set; the listener is
     * notified only after the clear.
     */
    private void deleteWaterMark() {
        setWaterMark(null);
        if (null != listener) {
            listener.onStickerDelete(this);
        }
    }

    private float distanceFromCenter(float x, float y) {
        float dx = x - center.x;
        float dy = y - center.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float getRotationDelta(MotionEvent event) {
        float lastDegree = getAngleToCenter(lastX, lastY);
        float curDegree = getAngleToCenter(event.getX(), event.getY());
        return curDegree - lastDegree;
    }

    /**
     * Moves the pivot using (x, y) before measuring, then makes (x, y) the last touch, so the next
     * angle is measured from there.
     */
    private float getDragRotation(float x, float y) {
        updateCenter(x, y);
        // last touch point
        float lastDegree = getAngleToCenter(lastX, lastY);
        // current touch point
        float curDegree = getAngleToCenter(x, y);
        lastX = x;
        lastY = y;
        return curDegree - lastDegree;
    }


    /**
     * Calculate the degree between the touch pointer and the picture center.
     */
    private float getAngleToCenter(float x, float y) {
        double deltaX = (x - center.x);
        double deltaY = (y - center.y);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }


    /**
     * MTRANS_X and MTRANS_Y are where the bitmap's local (0,0) lands on screen, because mapping
     * (0,0) leaves only the translation terms.
     */
    private void updateCenter(float x, float y) {
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        float originX = mValues[Matrix.MTRANS_X];
        float originY = mValues[Matrix.MTRANS_Y];
        center.set((originX + x) / 2, (originY + y) / 2);
    }


    /**
     * Left empty, because this view has no children to place.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
    }


    public void setOnStickerTouchListener(OnStickerTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fired from onTouchEvent, and onStickerDelete also from deletion.
     * onStickerTransform receives the mapped top-left corner, the axis width and height
     * differences, and the top-edge angle in degrees.
     */
    public interface OnStickerTouchListener {
        void onStickerDoubleTap(StickerView stickerView);

        void onStickerEdit(StickerView stickerView);

        void onStickerDelete(StickerView stickerView);

        void onStickerSelected(StickerView stickerView);

        void onStickerTransform(double x, double y, double width, double height, double rotation);
    }

}
