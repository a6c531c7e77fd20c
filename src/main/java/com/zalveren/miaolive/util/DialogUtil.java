package com.zalveren.miaolive.util;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Closes what a screen has open when it changes state (a room ends, the anchor switches).
 */
public class DialogUtil {

    /**
     * Dismisses each dialog that is showing; nulls are skipped.
     */
    public static void dismissDialogs(Dialog... dialogs) {
        if (dialogs == null) {
            return;
        }
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Dismisses every DialogFragment the manager holds.
     */
    public static void dismissDialogs(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }
}
