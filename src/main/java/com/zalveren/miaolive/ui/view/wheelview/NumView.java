/*
 * Shows a non-negative integer as a row of WheelView digit wheels, one per digit with the most
 * significant first, and animates changes. setValue chooses between rolling the wheels and a short
 * scale bounce, then calls updateDigits. That method adds or removes leading wheels to match the
 * new length and scrolls the others. Wheels added in front are scrolled later by the layout-change
 * listener, once the child count matches the new length. The listener from setOnAnimatorListener
 * is told when a change is finished, either after 500 ms or at the end of the bounce.
 */
package com.zalveren.miaolive.ui.view.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalveren.miaolive.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚动控件，用于数值变化的动画效果
 */
public class NumView extends LinearLayout {

    /**
     * Mirrors the child views in order, with index 0 as the most significant digit.
     */
    private List<WheelView> wheels = new ArrayList<>();
    /**
     * -1 means nothing has been shown yet; updateDigits then treats the old value as having no
     * digits.
     */
    private int value = -1;
    private int previousValue;
    /**
     * Whether the last setValue rolls the wheels; updateDigits also reads this field directly when
     * the value gets shorter.
     */
    private boolean animate;
    /**
     * New length minus old length from the last change in length. A positive value tells the
     * layout listener how many leading wheels still need scrolling. Same-length updates leave it
     * unchanged.
     */
    private int digitDiff;
    private Context context;
    /**
     * One 16dp-wide params instance shared by every wheel.
     */
    private LinearLayout.LayoutParams digitParams;
    private AnimationEndListener animationListener;

    public NumView(Context context) {
        this(context, null);
    }

    public NumView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        digitParams = new LayoutParams(DeviceUtils.dpToPx(context, 16), LayoutParams.WRAP_CONTENT);
        setOrientation(HORIZONTAL);
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //处理边界值的动画效果
                int childCount = getChildCount();
                // Acts only after the value has grown, once the new leading wheels are children.
                // Because digitDiff is not cleared, any later layout pass repeats these scrolls to
                // the same digits. Example: going from 95 to 105 sets digitDiff to 1, and after
                // layout wheel 0 scrolls to 1.
                int currentDigitsLength = String.valueOf(value).length();
                if (digitDiff > 0 && digitDiff <= currentDigitsLength) {
                    if (childCount == currentDigitsLength) {
                        for (int i = 0; i < digitDiff; i++) {
                            if (i < currentDigitsLength) {
                                String string = String.valueOf(value);
                                String numStr = string.substring(i, i + 1);
                                WheelView wheel = (WheelView) getChildAt(i);
                                wheel.scrollToDigit(Integer.valueOf(numStr), animate, false);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置需要显示的数值
     *
     * @param value   数值
     * @param animate 是否播放动画
     */
    public void setValue(int value, boolean animate) {
        // The old value is recorded before the new one, even when updateDigits later returns early
        // for a negative value.
        previousValue = this.value;
        this.value = value;

        // Without animation the digits jump at once, and the listener fires immediately.
        if (!animate) {
            this.animate = false;
            setVisibility(VISIBLE);
            updateDigits(value, previousValue, false);
            notifyAnimationEnd();
            return;
        }

        // Rolling is used only for big jumps. When already visible, only an increase of more than
        // 9 rolls (5 to 20 rolls, 5 to 12 bounces). When hidden, any value above 9 rolls. A
        // decrease never rolls.
        if (getVisibility() == VISIBLE) {
            this.animate = value - previousValue > 9;
        } else {
            setVisibility(VISIBLE);
            this.animate = value > 9;
        }
        updateDigits(value, previousValue, this.animate);
        if (this.animate) {
            // The listener fires after a fixed 500 ms, not from the wheels themselves.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyAnimationEnd();
                }
            }, 500);
        } else {
            // Small changes get the bounce, and the end of the bounce fires the listener.
            playBounceAnimation();
        }
    }

    private void notifyAnimationEnd() {
        if (animationListener != null) {
            animationListener.onAnimationFinished();
        }
    }

    /**
     * 处理数字及动画效果
     *
     * @param value    数值
     * @param previous 之前的数值
     * @param animate  是否播放动画
     */
    private void updateDigits(final int value, int previous, boolean animate) {
        // Locks on the view itself. The values are passed in as parameters, so changes to the
        // fields between calls do not affect this update.
        synchronized (this) {

            // A negative value draws nothing, although the value field still holds it.
            if (value < 0) return;
            String newString = String.valueOf(value);
            String oldString = String.valueOf(previous);
            int digitCount = newString.length();
            // -1 counts as zero digits, so the first value goes through the growth branch and
            // creates all of its wheels.
            int oldDigitCount = previous == -1 ? 0 : oldString.length();
            // Number of trailing positions from the first digit that increased, or -1 for a
            // decrease or no change. Example: 1234 to 1254 gives 2.
            int diffBeginPos = findFirstGreaterDigit(value, previous);

            //低位变化
            if (digitCount == oldDigitCount) {
                //判断需要显示动画的位数
                int wheelsCount = wheels.size();
                for (int i = 0; i < wheelsCount; i++) {
                    if (i < digitCount) {
                        String numStr = newString.substring(i, i + 1);
                        WheelView wheel = wheels.get(i);
                        // The last flag is true for the increased digit and every lower one. With
                        // 4 wheels and diffBeginPos 2, wheels 2 and 3 get true and wheels 0 and 1
                        // get false; a decrease gives false everywhere.
                        wheel.scrollToDigit(Integer.valueOf(numStr), animate, wheelsCount - i <= diffBeginPos);
                    }
                }
            }
            //高位变化
            else if (digitCount > oldDigitCount) {
                //取出高位数添加到wheels中
                digitDiff = digitCount - oldDigitCount;
                // New leading wheels are inserted at the front of both the list and the layout,
                // which keeps their indexes aligned.
                for (int i = 0; i < digitDiff && wheels.size() <= digitCount; i++) {
                    WheelView wheel = createWheel();
                    wheels.add(i, wheel);
                    addView(wheels.get(i), i);
                }
                int wheelsCount = wheels.size();
                for (int i = 0; i < wheelsCount; i++) {
                    // Only wheels that already existed are scrolled now; the new leading ones wait
                    // for the layout listener. Example: going from 95 to 105 inserts one wheel,
                    // and wheels 1 and 2 then scroll to 0 and 5.
                    if (i >= digitDiff && i < digitCount) {
                        String numStr = newString.substring(i, i + 1);
                        WheelView wheel = wheels.get(i);
                        wheel.scrollToDigit(Integer.valueOf(numStr), animate, wheelsCount - i <= diffBeginPos);
                    }
                }
            } else {
                //移除布局中多余的高位视图
                digitDiff = digitCount - oldDigitCount;
                // Drops leading wheels until the count matches the new length. The remaining
                // wheels scroll with the flag always true, using the animate field rather than the
                // parameter.
                for (int i = 0; i < (-digitDiff); i++) {
                    removeViewAt(0);
                    wheels.remove(0);
                }
                for (int i = 0; i < wheels.size(); i++) {
                    if (i < digitCount) {
                        String numStr = newString.substring(i, i + 1);
                        WheelView wheel = wheels.get(i);
                        wheel.scrollToDigit(Integer.valueOf(numStr), this.animate, true);
                    }
                }
            }
        }
    }

    /**
     * 取最高位大于前一值时的index
     *
     * @param value    数值
     * @param previous 之前的数值
     */
    private int findFirstGreaterDigit(int value, int previous) {
        if (value < 0 || value < previous) return -1;

        String newString = String.valueOf(value);
        String oldString = String.valueOf(previous);
        int digitCount = newString.length();
        int oldDigitCount = oldString.length();

        // A negative previous value, such as the initial -1, counts every position as changed.
        if (previous < 0) {
            return digitCount;
        }

        //低位变化
        if (digitCount == oldDigitCount) {
            // For equal lengths, the first digit that differs in a larger value is the greater
            // one, so the scan stops there. Example: 129 to 130 returns 2.
            for (int i = 0; i < digitCount; i++) {
                int newNum = Integer.valueOf(newString.substring(i, i + 1));
                int oldNum = Integer.valueOf(oldString.substring(i, i + 1));
                if (newNum > oldNum) {
                    return digitCount - i;
                }
            }
        } else if (digitCount > oldDigitCount) {
            return digitCount;
        }
        // Reached only when the two values are equal, since smaller values returned earlier.
        return -1;
    }

    /**
     * 数值的放大缩小
     */
    private void playBounceAnimation() {
        // Scales from double size through 0.8 back to normal, on both axes at once, over 200 ms.
        ObjectAnimator animX = ObjectAnimator.ofFloat(this, "scaleX", 2.0f, 0.8f, 1.0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(this, "scaleY", 2.0f, 0.8f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animX).with(animY);
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyAnimationEnd();
            }
        });
        animatorSet.start();
    }

    /**
     * 获取wheel
     *
     * @return wheel
     */
    private WheelView createWheel() {
        WheelView wheel = new WheelView(context);
        wheel.setLayoutParams(digitParams);
        // Each wheel holds digits 0 to 9. It is cyclic so it can wrap from 9 to 0, shows one item
        // at a time, and is disabled.
        DatePickerAdapter adapter = new DatePickerAdapter(0, 9);

        adapter.setContext(context);
        wheel.setAdapter(adapter);
        wheel.setCyclic(true);
        wheel.setVisibleItems(1);
        wheel.setEnabled(false);
        wheel.setInterpolator(new AccelerateDecelerateInterpolator());
        return wheel;
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding resets every wheel to item 0, so a later setValue starts its wheels from item 0.
        if (visibility != VISIBLE) {
            //隐藏时还原wheel
            for (WheelView wheel : wheels) {
                wheel.setCurrentItem(0);
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * Only one listener is kept; setting a new one replaces the old one.
     */
    public void setOnAnimatorListener(AnimationEndListener listener) {
        this.animationListener = listener;
    }

    public interface AnimationEndListener {

        void onAnimationFinished();
    }
}
