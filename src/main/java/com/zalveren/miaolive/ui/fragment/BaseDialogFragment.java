/*
 * Base for dialogs that draw their own background: the dialog gets no title bar and a transparent
 * window. Showing and dismissing go through transactions that tolerate saved state. show keys each
 * instance by its class's simple name, so show adds at most one dialog per subclass to a manager.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
        super();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    /**
     * True only while a dialog exists and is on screen; false before onCreateDialog has run.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * 当前fragment不显示 并且 不在Manager中，才加入Manager并显示。
     */
    public void show(FragmentManager fragmentManager) {
        if (fragmentManager != null && !isShowing()) {
            String tag = this.getClass().getSimpleName();
            // A fragment already registered under the same class-name tag blocks a second add,
            // even if it is not yet visible.
            if (fragmentManager.findFragmentByTag(tag) != null) {
                return;
            }
            fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Dismissal also works after the host has saved its state, where a plain dismiss would throw.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

}
