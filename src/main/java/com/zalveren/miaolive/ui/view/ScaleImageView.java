/*
 * Shows a bitmap that the user can pinch to resize and, when enabled, drag, by laying out the view
 * itself again rather than transforming the image inside it. onTouchEvent tracks a one-finger drag
 * mode and a two-finger zoom mode, and move events call moveImage or scaleImage. Both update the
 * shared centre, width and height fields, then call layout with a box of that size around the
 * centre. initSizes derives the size limits from the current bitmap, and the centre is read again
 * from the view's bounds in posted runnables, because those bounds are still zero before the first
 * layout.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import mg.com.mlive.mliveapp.R;

public class ScaleImageView extends AppCompatImageView {
    /**
     * 是否能够缩小，放大
     */
    private boolean canScale = true;
    /**
     * 是否能够移动
     */
    private boolean canMove = false;

    /**
     * 最大的宽度
     */
    private int maxWidth;
    /**
     * 最大的高度
     */
    private int maxHeight;
    /**
     * 最小的宽度
     */
    private int minWidth;
    /**
     * 最小的高度
     */
    private int minHeight;
    /**
     * 原始图片的宽度
     */
    private float bitmapWidth;
    /**
     * 原始图片的高度
     */
    private float bitmapHeight;
    /**
     * 最小的x轴坐标
     */
    private int minX;
    /**
     * 最大的x轴坐标
     */
    private int maxX;
    /**
     * 最小的y轴坐标
     */
    private int minY;
    /**
     * 最大的y轴坐标
     */
    private int maxY;
    /**
     * 原始图片的中心x轴坐标
     */
    private int centerX;
    /**
     * 原始图片的中心y轴坐标
     */
    private int centerY;
    /**
     * 上一次触摸的x坐标
     */
    private float touchDownX;
    /**
     * 上一次触摸的y坐标
     */
    private float touchDownY;
    /**
     * 两指之间的距离
     */
    private float pinchDistance;
    /**
     * 原始图片
     */
    private Bitmap bitmap;
    /**
     * Touch modes: DRAG is set when the first finger goes down, ZOOM when a second finger lands,
     * and NONE when any finger lifts, so lifting one of two fingers ends zooming without resuming
     * the drag.
     */
    private final int MODE_NONE = 0;
    private final int MODE_DRAG = 1;
    private final int MODE_ZOOM = 2;
    private int touchMode;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //加载图片然后初始化相关属性
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        // The android:src resource given in the layout is decoded; when that attribute is absent
        // the default tip drawable is used instead.
        int id = a.getResourceId(0, R.drawable.room_tip_default);
        a.recycle();
        bitmap = BitmapFactory.decodeResource(getResources(), id);
        //初始化一些属性
        initSizes();
    }

    private void initSizes() {
        // decodeResource returns null when the resource cannot be decoded as a bitmap, and
        // setImageBitmap(null) also ends up here; both cases fall back to the default drawable so
        // the size reads below never see null.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.room_tip_default);
        }

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        //最小为原图的1/3，最大只能放大原图的1.1倍
        minWidth = (int) (bitmapWidth / 3.0f);
        // For a 300x150 bitmap this gives a width range of 100 to 330 and a height range of 50 to
        // 165, which scaleImage clamps to.
        minHeight = (int) (bitmapHeight / 3.0f);
        maxWidth = (int) (bitmapWidth * 1.1);
        maxHeight = (int) (bitmapHeight * 1.1);


        // Fixed pixel limits for the edges of the laid-out box; moveImage keeps its left and right
        // within minX..maxX and its top and bottom within minY..maxY.
        minX = 0;
        maxX = 1080;
        minY = 0;
        maxY = 1920;

        //初始化的时候中心为imageview的中心
        centerX = (getRight() + getLeft()) / 2;
        centerY = (getBottom() + getTop()) / 2;
        Log.e("Scale", "init  x:" + centerX + "  Y:" + centerY);

        //获得视图树，增加post对象，其中的run方法会在视图绘图完成以后调用
        post(new Runnable() {
            @Override
            public void run() {
                centerX = (getRight() + getLeft()) / 2;
                centerY = (getBottom() + getTop()) / 2;
                Log.e("Scale", "runnable  x:" + centerX + "  Y:" + centerY);
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The sizes and limits are recomputed from the new bitmap, then the centre is re-read.
        this.bitmap = bitmap;
        initSizes();
        centerX = (getRight() + getLeft()) / 2;
        centerY = (getBottom() + getTop()) / 2;
        Log.e("Scale", "setImageBitmap  x:" + centerX + "  Y:" + centerY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down point is kept for the whole drag, and moveImage measures every move
                // against it, not against the previous event.
                touchMode = MODE_DRAG;
                //记录当前点击的位置
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //多点触摸按下
                //计算两个手指之间的距离
                pinchDistance = getPointerSpacing(event);
                touchMode = MODE_ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_UP:  //多点触摸离开
                touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // pinchDistance is captured only when the second finger lands, so each move
                // compares against that starting spread; while the spread stays fixed, every move
                // event adds the same step again.
                if (touchMode == MODE_ZOOM) {
                    //计算手指间的距离
                    float pinchDistance2 = getPointerSpacing(event);
                    //计算两个手指之间的距离的差值
                    float offset = pinchDistance2 - pinchDistance;
                    //差值超过10才进行缩放
                    if (Math.abs(offset) > 10f) {

                        scaleImage(pinchDistance, pinchDistance2);
                    }
                } else if (touchMode == MODE_DRAG) {
                    //计算两次的移动距离(差值)
                    moveImage(event.getX(), event.getY());
                }
                break;
        }
        // Always returns true so the view keeps receiving the gesture, including the later pointer
        // events that enter zoom mode.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass queues another read of the centre, which runs after layout has
        // assigned real bounds.
        post(new Runnable() {
            @Override
            public void run() {
                centerX = (getRight() + getLeft()) / 2;
                centerY = (getBottom() + getTop()) / 2;
                Log.e("Scale", "onMeasure  x:" + centerX + "  Y:" + centerY);
            }
        });
    }

    /**
     * 计算手指之间的距离
     */
    private float getPointerSpacing(MotionEvent event) {
        // Uses pointers 0 and 1; it is only reached after ACTION_POINTER_DOWN, when at least two
        // pointers exist.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 移动图片
     */
    private void moveImage(float eventX, float eventY) {
        if (!isCanMove()) {
            return;
        }
        // The step is one tenth of the total offset from the down point: a finger 100 px right of
        // where it landed moves the centre 10 px on each move event.
        float newX = eventX - touchDownX;
        float newY = eventY - touchDownY;
        float moveX = newX / 10.0f;
        float moveY = newY / 10.0f;
        int top = (int) (centerY - bitmapHeight / 2);
        int bottom = (int) (centerY + bitmapHeight / 2);
        // An axis moves only while the box already lies within its limits on that axis, and after
        // the shift it is clamped back inside. Example: width 300 and centre 200 give edges
        // 50..350, so a 10 px step puts the centre at 210.
        if ((int) (centerX - bitmapWidth / 2) >= minX && (int) (centerX + bitmapWidth / 2) <= maxX) {
            //图片不靠边的时候 可以左右移动
            centerX = (int) (centerX + moveX);
            //左边防止过界
            if ((int) (centerX - bitmapWidth / 2) < minX) {
                centerX = (int) (minX + bitmapWidth / 2);
            }
            //右边放置过界
            if ((int) (centerX + bitmapWidth / 2) > maxX) {
                centerX = (int) (maxX - bitmapWidth / 2);
            }
        }
        if (top >= minY && bottom <= maxY) {
            //图片不靠边的时候 可以上下移动
            centerY = (int) (centerY + moveY);
            //上边防止过界
            if ((int) (centerY - bitmapHeight / 2) < minY) {
                centerY = (int) (minY + bitmapHeight / 2);
            }
            //下边放置过界
            if ((int) (centerY + bitmapHeight / 2) > maxY) {
                centerY = (int) (maxY - bitmapHeight / 2);
            }
        }

        //重新设置位置
        layout((int) (centerX - bitmapWidth / 2), (int) (centerY - bitmapHeight / 2), (int) (centerX + bitmapWidth / 2), (int) (centerY + bitmapHeight / 2));
        postInvalidate();
    }

    /**
     * 缩放图片
     */
    private void scaleImage(float startPinchDistance, float endPinchDistance) {
        if (!isCanScale()) {
            return;
        }
        //最小是两个手指之间的距离的缩放倍数
        float scalePercent = (endPinchDistance - startPinchDistance) / 12.0f;
        //放大
        if (bitmapWidth >= minWidth && bitmapWidth <= maxWidth) {
            //重新计算宽高
            bitmapWidth += scalePercent;
            if (bitmapWidth < minWidth) {
                bitmapWidth = minWidth;
            }
            if (bitmapWidth > maxWidth) {
                bitmapWidth = maxWidth;
            }
        }
        if (bitmapHeight >= minHeight && bitmapHeight <= maxHeight) {
            //重新计算宽高
            bitmapHeight += scalePercent;
            if (bitmapHeight < minHeight) {
                bitmapHeight = minHeight;
            }
            if (bitmapHeight > maxHeight) {
                bitmapHeight = maxHeight;
            }
        }
        //重新设置位置
        layout((int) (centerX - bitmapWidth / 2), (int) (centerY - bitmapHeight / 2), (int) (centerX + bitmapWidth / 2), (int) (centerY + bitmapHeight / 2));
    }


    /**
     * These flags gate scaleImage and moveImage; moving is off by default, so dragging does
     * nothing until setCanMove(true) is called.
     */
    public boolean isCanScale() {
        return canScale;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }
}
