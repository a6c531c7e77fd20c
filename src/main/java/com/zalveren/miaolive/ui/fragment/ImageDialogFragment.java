/*
 * Shows one image in a dialog styled by ImageDialog. The image is loaded by a Fresco
 * SimpleDraweeView from the "image" argument, and a tap on the root view closes the dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;

import mg.com.mlive.mliveapp.R;

public class ImageDialogFragment extends DialogFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_image_head,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleDraweeView imageView = view.findViewById(R.id.big_user_head);
        Bundle bundle = getArguments();
        // Without arguments no image is set, but a tap still dismisses the dialog.
        if (bundle != null) {
            imageView.setImageURI(bundle.getString("image"));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom style sets the dialog window's appearance. onCreateView supplies the content.
        return new Dialog(getActivity(),R.style.ImageDialog);
    }
}
