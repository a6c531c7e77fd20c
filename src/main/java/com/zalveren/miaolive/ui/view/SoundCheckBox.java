package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box of the image picker grid that plays the click sound on every tap, also when no click
 * listener is set (View plays it only for views that have one).
 */
public class SoundCheckBox extends AppCompatCheckBox {

    public SoundCheckBox(Context context) {
        super(context);
    }

    public SoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!hasOnClickListeners()) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }
}
