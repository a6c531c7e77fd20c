/*
 * Rejects an edit whose inserted text is exactly one space; returning null keeps any other input
 * as typed.
 */
package com.zalveren.miaolive.util;

import android.text.InputFilter;
import android.text.Spanned;

public class SpaceInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Compares the whole source, so pasted text that contains spaces among other characters
        // passes.
        if (" ".contentEquals(source))
            return "";

        return null;
    }
}
