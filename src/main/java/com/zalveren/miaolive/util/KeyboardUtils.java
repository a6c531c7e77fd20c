/*
 * Shows and hides the soft keyboard through InputMethodManager, either at once or after a delay
 * posted to the EditText's message queue, and computes an item width for a grid sized from the
 * screen.
 */
package com.zalveren.miaolive.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalveren.miaolive.manager.ScreenUtils;

/**
 * Keyboard 工具类
 *
 */
public class KeyboardUtils {

    /**
     * 隐藏键盘
     *
     */
    public static void hideSoftInput(Activity activity) {
        // Uses the focused view's window token; with no focused view nothing is hidden, and any
        // exception is printed and swallowed.
        try {
            InputMethodManager mInputMethodManager;
            mInputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                mInputMethodManager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     *
     */
    public static void hideSoftInputDelayed(final EditText editText, int delay) {

        if (editText == null)
            return;

        // Runs on the view's thread after delay milliseconds; the Runnable holds the EditText
        // until then.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideSoftInput(editText);
            }
        }, delay);
    }

    /**
     * 隐藏键盘
     *
     */
    public static void hideSoftInput(EditText editText) {

        if (editText == null)
            return;

        // Unlike the Activity overload there is no try block, so a failure here propagates to the
        // caller.
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 弹出键盘
     *
     */
    public static void showSoftInputDelayed(final EditText editText, int delay) {

        if (editText == null)
            return;

        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(editText);
            }
        }, delay);
    }

    /**
     * 弹出键盘
     *
     */
    public static void showSoftInput(EditText editText) {

        if (editText == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made explicitly by the user.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * 计算ItemView的宽度
     *
     * @param activity 活动
     * @return 宽度
     */
    public static int calcColumnWidth(Activity activity) {

        int width = ScreenUtils.getWidth();

        // Screen width divided by height, so portrait gives 0; the check below keeps at least 3
        // columns.
        int columns = width / ScreenUtils.getHeight();

        if (columns < 3)
            columns = 3;

        // The first product is multiplied by 0, leaving (width - gap*(columns-1))/columns with a
        // gap of 2*density px, e.g. width 1080, density 3, 3 columns gives (1080 - 6*2)/3 = 356.
        int itemWidth = (width - ((int) (ScreenUtils.getDensity() * 2))) * 0 + (width - ((int) (ScreenUtils.getDensity() * 2)) * (columns - 1)) / columns;

        return itemWidth;
    }


}
