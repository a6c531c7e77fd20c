/*
 * Turns an EditText into a movable, resizable text sticker. The sticker bitmap fills the content
 * area inside a padding ring, the text is drawn over it at a reduced size, and in the idle state a
 * border, a close icon at the top-left and a drag icon at the bottom-right are added. Position and
 * size live in the view* fields: setBounds, moveBy and resize change them and call layout, onDraw
 * applies them again on each draw, and onMeasure reports viewWidth by viewHeight. onTouchEvent
 * classifies the down point with getTouchZone to drag, resize, close or report the bounds to the
 * listener.
 */
package com.zalveren.miaolive.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.annotation.Px;

import mg.com.mlive.mliveapp.R;

@SuppressLint({"AppCompatCustomView"})
public class ScaleView extends EditText implements View.OnClickListener {
    /**
     * 布局控制器
     */
    private boolean suppressLayout = false;
    /**
     * 是否在移动
     */
    private boolean moving;
    /**
     * 是否重设大小
     */
    private boolean resizing;
    /**
     * 是否已有移动
     */
    private boolean hasMoved;
    /**
     * 是否锁住
     */
    private boolean locked;
    /**
     * 是否能移动
     */
    private boolean canMove = true;
    @SuppressWarnings("unused")
    private final String className = this.getClass().getSimpleName();
    // STATE_ACTIVE is the starting state. A still click in the content zone switches to
    // STATE_IDLE, which draws the handles and allows resizing, and a release after pressing the
    // close square switches back.
    private final int STATE_IDLE = 0;
    private final int STATE_ACTIVE = 1;
    /**
     * 文字画笔
     */
    private Paint textPaint;
    /**
     * 边框画笔
     */
    private Paint borderPaint;
    /**
     * 内容宽,高
     */
    private int contentWidth, contentHeight;
    /**
     * view宽,高
     */
    private int viewWidth, viewHeight;
    /**
     * view相对左上右下
     */
    private int viewLeft, viewTop, viewRight, viewBottom;
    private final int DEFAULT_WIDTH = 400;
    private final int DEFAULT_HEIGHT = 200;
    /**
     * 最大宽，高
     */
    private int maxWidthLimit, maxHeightLimit;
    /**
     * 最小宽,高
     */
    private int minWidthLimit, minHeightLimit;

    // padding is both the gap between the content and the view edge and the side of the close and
    // resize squares, so the touch zones line up with the drawn icons.
    private int padding;
    /**
     * 是否在显示编辑框
     */
    private int state = STATE_ACTIVE;
    private Bitmap stickerBitmap;
    private Bitmap closeIcon, dragIcon;

    private ScaleChangeListener listener;
    /**
     * 关闭按钮大小
     */
    private int handleSize;
    private Context context;
    /**
     * x,y轴按下时的偏移，相当于本view,已经本view里面的textView的x,y轴偏移
     */
    private int touchDownX, touchDownY, lastRawX, lastRawY, downRawX, downRawY;
    private float floatX, floatY;

    public ScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ScaleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        contentWidth = DEFAULT_WIDTH;
        contentHeight = DEFAULT_HEIGHT;
        padding = dpToPx(20);//view与boder的距离
        handleSize = padding;//周边大小

        // Example: at density 3, 20 dp is 60 px, so the default view is 520 by 320 px; it may
        // shrink to 480 by 319 and grow to 840 by 518.
        viewWidth = contentWidth + padding * 2;
        viewHeight = contentHeight + padding * 2;

        minWidthLimit = contentWidth + padding * 2 - 40;
        minHeightLimit = contentHeight + padding * 2 - 1;

        maxWidthLimit = contentWidth + padding * 2 + 320;
        maxHeightLimit = contentHeight + padding * 2 + 198;
        // textPaint copies the EditText's own paint, so text measured in onDraw uses the same
        // typeface; onDraw then overrides its size.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.set(this.getPaint());
        }
        loadBitmaps();
        // Places the view at 30% of the screen width and 20% of its height with the default
        // content size; padding must already be set because setBounds adds it.
        setBounds(0.3f, 0.2f, contentWidth, contentHeight);
        setOnClickListener(this);
        setTextColor(Color.parseColor("#FFFFFF"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        setCursorVisible(false);
        setLongClickable(false);
        setTextColor(Color.WHITE);
        //设置输入长度
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        setMaxLines(5);
        setGravity(Gravity.CENTER);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void loadBitmaps() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        stickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.room_tip_default);
        closeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.close);
        dragIcon = BitmapFactory.decodeResource(getResources(), R.drawable.drag);
        viewLeft = 0;
        viewTop = 0;
        viewRight = viewWidth;
        viewBottom = viewHeight;
    }

    /**
     * @param x      百分比
     * @param y      百分比
     * @param width  像素值
     * @param height 像素值
     */
    public void setBounds(double x, double y, double width, double height) {
        contentWidth = (int) width;
        contentHeight = (int) height;
        viewWidth = contentWidth + padding * 2;
        viewHeight = contentHeight + padding * 2;
        // x and y are fractions of the screen size, while width and height are content pixels to
        // which the padding is added.
        viewLeft = (int) (x * getScreenWidth());
        viewTop = (int) (y * getScreenHeight());
        // The view is pulled back so its right and bottom edges stay on screen. Example: screen
        // width 1080, x 0.9 and view width 520 give left 972, which is moved to 560.
        if ((viewLeft + viewWidth > getScreenWidth())) {
            viewLeft = getScreenWidth() - viewWidth;
        }
        if (viewTop + viewHeight > getScreenHeight()) {
            viewTop = getScreenHeight() - viewHeight;
        }
        //view的宽高不变
        viewRight = viewLeft + viewWidth;
        viewBottom = viewTop + viewHeight;
        floatX = viewLeft;
        floatY = viewTop;
        layout(viewLeft, viewTop, viewRight, viewBottom);
        requestLayout();
        invalidate();
    }

    private void drawHandles(Canvas canvas) {
        // The border runs through the middle of the padding ring; the close icon is scaled into
        // the top-left handleSize square and the drag icon into the bottom-right padding square,
        // matching zones 2 and 3 of getTouchZone.
        Rect rect = new Rect(padding / 2, padding / 2, viewWidth - padding / 2, viewHeight - padding / 2);
        borderPaint.setColor(Color.parseColor("#FFFFFF"));
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, borderPaint);
        Rect rectC = new Rect(0, 0, closeIcon.getWidth(), closeIcon.getHeight());
        Rect rectD = new Rect(0, 0, dragIcon.getWidth(), dragIcon.getHeight());

        Rect rectCC = new Rect(0, 0, handleSize, handleSize);
        Rect rectDD = new Rect(viewWidth - padding, viewHeight - padding, viewWidth, viewHeight);
        canvas.drawBitmap(closeIcon, rectC, rectCC, borderPaint);
        canvas.drawBitmap(dragIcon, rectD, rectDD, borderPaint);
    }

    private void drawSticker(Canvas canvas) {
        int srcWidth = stickerBitmap.getWidth();
        int srcHeight = stickerBitmap.getHeight();
        Rect src = new Rect(0, 0, srcWidth, srcHeight);
        Rect dst = new Rect(padding, padding, contentWidth + padding, contentHeight + padding);
        canvas.drawBitmap(stickerBitmap, src, dst, borderPaint);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The stored viewLeft..viewBottom box is applied again on every draw, so the view is shown
        // at the position and size these fields hold.
        layout(viewLeft, viewTop, viewRight, viewBottom);
        requestLayout();

        drawSticker(canvas);

        canvas.save();

        // The text is drawn at half scale, shifted by three fifths of the view width in integer
        // steps and half its height; for a 520 px wide view, 520/5*3 is 312.
        canvas.scale(0.5f, 0.5f);
        canvas.translate(viewWidth / 5 * 3, viewHeight / 2); // call translate so the text is centered
        int maxWidth = canvas.getWidth(); // width for wrapping text
        // shrink the text until it fits the width
        Editable str = super.getText();
        if (str != null) {
            if (textPaint == null) {
                textPaint = new Paint();
                textPaint.set(this.getPaint());
            }
            // Starting at 28, the size drops by one until the text fits the canvas width; the loop
            // breaks before applying 4, so the smallest size ever applied is 5.
            float textSize = 28;
            textPaint.setTextSize(28);
            while (textSize > 4 && textPaint.measureText(str.toString()) > maxWidth) {
                textSize -= 1;
                if (textSize <= 4) {
                    break;
                }
                textPaint.setTextSize(textSize);
            }
        }
        // The value read from the paint is in pixels, so it is applied with the pixel unit.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textPaint.getTextSize());
        // The EditText's own rendering runs inside the scaled, translated canvas; restore follows,
        // so the handles are drawn unscaled.
        super.onDraw(canvas);
        canvas.restore();

        if (state == STATE_IDLE) {
            drawHandles(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored; the view always reports its own stored size.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ignore touch event if locked
        if (locked && !canMove) {
            // When locked with moving disabled, the whole event goes to the EditText's default
            // handling.
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The view-local down point decides the zone for the whole gesture, including the
                // release; raw screen coordinates are kept separately because the view moves under
                // the finger.
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                downRawX = lastRawX;
                downRawY = lastRawY;
                hasMoved = false;
                // Resizing also requires the view to be unlocked, while a press in the content
                // zone starts moving whenever the event gets this far.
                if (getTouchZone() == 3 && !locked) {
                    resizing = true;
                }
                if (getTouchZone() == 1) {
                    moving = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!locked || canMove) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // dx and dy are the raw screen change since the previous move, so moveBy
                    // shifts the view by the finger's motion; resize instead takes the local x and
                    // y as the new size, and only in the idle state.
                    int dx = (int) (event.getRawX() - lastRawX);
                    int dy = (int) (event.getRawY() - lastRawY);
                    if (state == STATE_IDLE && resizing) {
                        resize(x, y);
                    } else if (moving) {
                        moveBy(dx, dy);
                    }
                    //touch moved far enough to count as a drag
                    if (Math.abs(event.getRawX() - downRawX) > 3 || Math.abs(event.getRawY() - downRawY) > 3) {
                        hasMoved = true;
                    }
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    // Move events are consumed here, so the EditText never sees them while the
                    // sticker can be dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                resizing = false;
                moving = false;
                // getTouchZone still uses the down point, so closing requires the press to start
                // in the close square; a press that started in the content zone reports the
                // current bounds with id 1.
                if (getTouchZone() == 2) {
                    state = STATE_ACTIVE;
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }

                if (getTouchZone() == 1) {
                    notifyChange(1);
                }
                break;
        }
        // Up events pass on to the EditText, whose click handling is what reaches onClick.
        return super.onTouchEvent(event);
    }

    /**
     * 根据触摸点调整大小
     */
    private void resize(int x, int y) {
        // This sets the width and height to the touch point's local coordinates, so the
        // bottom-right corner follows the finger while the top-left stays put. Example: a touch at
        // 600, 400 gives 600 by 400, both inside the default limits.
        viewWidth += x - viewWidth;
        viewHeight += y - viewHeight;
        //如果小于最小宽高，设为最小宽高
        if (viewWidth < minWidthLimit)
            viewWidth = minWidthLimit;
        if (viewHeight < minHeightLimit)
            viewHeight = minHeightLimit;
        //如果大于最大宽高，设为最大宽高
        if (viewWidth > maxWidthLimit)
            viewWidth = maxWidthLimit;
        if (viewHeight > maxHeightLimit)
            viewHeight = maxHeightLimit;


        viewLeft = getLeft();
        viewTop = getTop();
        viewRight = viewLeft + viewWidth;
        viewBottom = viewTop + viewHeight;
        contentWidth = viewWidth - padding * 2;
        contentHeight = viewHeight - padding * 2;
        invalidate();
        layout(viewLeft, viewTop, viewRight, viewBottom);
    }

    private void moveBy(int dx, int dy) {
        // Each edge moves by the same delta; an edge that would leave the screen is pinned and the
        // opposite edge is recomputed from the current size, so dragging never changes the size.
        int left = getLeft() + dx;
        int top = getTop() + dy;
        int right = getRight() + dx;
        int bottom = getBottom() + dy;
        if (left < 0) {
            left = 0;
            right = left + getWidth();
        }
        if (right > getScreenWidth()) {
            right = getScreenWidth();
            left = right - getWidth();
        }
        if (top < 0) {
            top = 0;
            bottom = top + getHeight();
        }
        if (bottom > getScreenHeight()) {
            bottom = getScreenHeight();
            top = bottom - getHeight();
        }
        viewLeft = left;
        viewTop = top;
        viewRight = right;
        viewBottom = bottom;
        invalidate();
        layout(left, top, right, bottom);
    }

    /**
     * 获取当前点击位置，边框 还是 关闭，还是重置大小
     */
    private int getTouchZone() {
        //edit zone
        if (touchDownX > padding && touchDownY > padding && touchDownX < viewWidth - padding && touchDownY < viewHeight - padding)
            return 1;

            //close zone 左上角
        else if (((touchDownX >= 0 && touchDownY >= 0) && (touchDownX <= handleSize && touchDownY <= handleSize)))
            return 2;

            //resize zone
        else if ((touchDownX >= viewWidth - padding && touchDownY >= viewHeight - padding) && (touchDownX <= viewWidth && touchDownY <= viewHeight))
            return 3;

            //slop zone
        else
            return 0;
    }

    @Override
    public void onClick(View v) {
        // A locked sticker ignores clicks, leaving its state and the keyboard unchanged.
        if (locked) {
            return;
        }
        // While suppressLayout is true the layout override drops every call. It is still true at
        // onEditToggled only when neither branch below runs, and it is cleared after that call.
        suppressLayout = true;
        // A click that ends a drag toggles the soft keyboard.
        if (hasMoved) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            suppressLayout = false;
        }

        // A still click in the content zone while active switches to idle, which draws the
        // handles, and toggles the soft keyboard.
        if (getTouchZone() == 1 && state == STATE_ACTIVE && !hasMoved) {
            state = STATE_IDLE;
            invalidate();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            suppressLayout = false;
        }

        if (listener != null) {
            listener.onEditToggled(suppressLayout);
        }
        suppressLayout = false;
    }

    @Override
    public void layout(@Px int l, @Px int t, @Px int r, @Px int b) {
        if (!suppressLayout) {
            super.layout(l, t, r, b);
        }
    }


    public void setStickerImg(int drawable) {
        setStickerImg(BitmapFactory.decodeResource(getResources(), drawable));
    }

    public void setStickerImg(Bitmap bitmap) {
        // The bitmap is stored as given and drawn on the next draw; drawSticker reads its size, so
        // it must not be null.
        stickerBitmap = bitmap;
        invalidate();
    }

    public void setContentColor(String color) {
        // A null color leaves the text color unchanged; any other string goes to Color.parseColor,
        // which throws on text it cannot parse.
        if (color != null) {
            setTextColor(Color.parseColor(color));
        }
    }

    public void setOnScaleViewChangeListener(ScaleChangeListener listener) {
        this.listener = listener;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void notifyChange(int sticker_id) {
        //百分比
        float x = ((float) getLeft() / (float) getScreenWidth());
        float y = ((float) getTop() / (float) getScreenHeight());
        //像素

        if (listener != null) {
            listener.onBoundsChanged(x, y, contentWidth, contentHeight, this.getText().toString(), sticker_id);
        }
    }

    private int dpToPx(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 1.33 is 26.6,
        // which becomes 27.
        return ((int) (dp * scale + 0.5f));
    }

    private int getScreenWidth() {
        // The default display size is read on each call; setBounds and moveBy use it as the limit
        // for the view's edges.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private int getScreenHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }


    public interface ScaleChangeListener {
        /**
         * modified carries suppressLayout, which is true only when the click neither followed a
         * drag nor switched to idle.
         */
        void onEditToggled(boolean modified);

        void onCloseClick();

        /**
         * left and top are screen fractions, width and height are content pixels, and text is the
         * current EditText text.
         */
        void onBoundsChanged(float left, float top, float width, float height, String text, int sticker_id);
    }
}
