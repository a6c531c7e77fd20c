/*
 * Shows a downloading title and message with no buttons, and marks both the dialog and the
 * fragment non-cancellable so back presses and outside taps cannot close it.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import mg.com.mlive.mliveapp.R;

public class UpdateTipDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.downloading)
                .setMessage(R.string.download_tip)
                .setCancelable(false)
                .create();

        alertDialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return alertDialog;
    }
}
