/*
 * Shows a full-width dialog at the bottom of the screen with one guide image, or two, chosen by
 * the "dialog_type" argument, and closes it when one of the images is tapped. onCreateDialog
 * inflates the layout, sizes the window, then reads the argument before setupViews decides what is
 * visible. Arguments must be set before the dialog is shown, because getArguments() is used
 * without a check.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import mg.com.mlive.mliveapp.R;

public class GuideDialogFragment extends DialogFragment {


    private ImageView coverView;
    private ImageView privateGuideView;
    private ImageView giftGuideView;
    private ImageView sendGuideView;
    private ImageView rechargeGuideView;

    /**
     * 1 shows the send guide, 2 the cover with the private guide, 3 the gift guide and 4 the
     * recharge guide. Any other value, including the 0 that Bundle.getInt returns for a missing
     * key, keeps the layout's own visibilities.
     */
    private int dialogType;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_guide, null);
        Dialog dialog = new Dialog(getActivity(), R.style.GuideDialog);
        dialog.setContentView(view);
        dialog.show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor padding lets the MATCH_PARENT width reach both edges of the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialogType = getArguments().getInt("dialog_type");
        setupViews(view);

        return dialog;
    }

    private void setupViews(View view) {
        coverView = view.findViewById(R.id.iv_cover);
        giftGuideView = view.findViewById(R.id.iv_giftGuide);
        sendGuideView = view.findViewById(R.id.iv_sendGuide);
        privateGuideView = view.findViewById(R.id.iv_privateGuide);
        rechargeGuideView = view.findViewById(R.id.iv_rechargeGuide);

        switch (dialogType) {
            case 1:
                sendGuideView.setVisibility(View.VISIBLE);
                giftGuideView.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
                privateGuideView.setVisibility(View.GONE);
                rechargeGuideView.setVisibility(View.GONE);
                break;
            case 2:
                sendGuideView.setVisibility(View.GONE);
                giftGuideView.setVisibility(View.GONE);
                rechargeGuideView.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                privateGuideView.setVisibility(View.VISIBLE);
                break;
            case 3:
                sendGuideView.setVisibility(View.GONE);
                giftGuideView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
                rechargeGuideView.setVisibility(View.GONE);
                privateGuideView.setVisibility(View.GONE);
                break;
            case 4:
                sendGuideView.setVisibility(View.GONE);
                giftGuideView.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
                rechargeGuideView.setVisibility(View.VISIBLE);
                privateGuideView.setVisibility(View.GONE);
                break;
        }

        // All five images get a listener, hidden ones included; only the visible ones can be
        // tapped.
        coverView.setOnClickListener(new DismissClickListener());
        giftGuideView.setOnClickListener(new DismissClickListener());
        sendGuideView.setOnClickListener(new DismissClickListener());
        privateGuideView.setOnClickListener(new DismissClickListener());
        rechargeGuideView.setOnClickListener(new DismissClickListener());

    }

    /**
     * A single class serves all five images. It checks the view id, so a view with any other id
     * does nothing.
     */
    class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cover:
                case R.id.iv_giftGuide:
                case R.id.iv_sendGuide:
                case R.id.iv_privateGuide:
                case R.id.iv_rechargeGuide:
                    dismiss();
                    break;
            }
        }
    }

}
