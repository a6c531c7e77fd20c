package com.zalveren.miaolive.util;

import android.text.InputFilter;
import android.text.Spanned;

public class SpaceInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {

        // Only a lone typed space is dropped; returning null accepts everything else unchanged.
        if (" ".contentEquals(charSequence))
            return "";

        return null;
    }
}
