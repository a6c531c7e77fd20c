/*
 * Builds a non-cancelable confirmation dialog whose texts depend on the "seal_is_seal" argument:
 * false shows the seal tip and button, true shows the dispelling ones. The positive button runs
 * the TriggerCallback set through setTriggerCallback, and the negative button only closes the
 * dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalveren.miaolive.callback.TriggerCallback;

import mg.com.mlive.mliveapp.R;

public class SealDialogFragment extends DialogFragment {
    private boolean isSeal;
    private int sealIndex;
    private String titleText;
    private String buttonText;
    private TriggerCallback callback;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments must have been set before the dialog is built; a null bundle would throw here.
        sealIndex = args.getInt("seal_idx");
        isSeal = args.getBoolean("seal_is_seal");
        if (!isSeal) {
            titleText = getString(R.string.seal_tips);
            buttonText = getString(R.string.seal);
        } else {
            titleText = getString(R.string.dispelling_tips);
            buttonText = getString(R.string.dispelling);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(titleText).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isSeal) {
                }
                // The callback is not set again when the system recreates the fragment.
                if (callback != null) {
                    callback.onTrigger();
                }
            }
        }).setNegativeButton(R.string.logout_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelable(false).create();
        // The dialog and the fragment are both made non-cancelable, so back presses and outside
        // taps leave it open and only the two buttons close it.
        alertDialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return alertDialog;
    }


    /**
     * Has to be called before the positive button is pressed; with no callback set, the press just
     * closes the dialog.
     */
    public void setTriggerCallback(TriggerCallback callback) {
        this.callback = callback;
    }

}
