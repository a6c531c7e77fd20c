/*
 * A dialog fragment used in order: newInstance, then setListener, then show. The gift travels in
 * the arguments bundle as a Serializable, so it survives recreation. The listener is a plain field
 * that is not saved, so after recreation it is null and confirming only dismisses the dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.callback.GiftSelectListener;
import com.zalveren.miaolive.model.Gift;

import mg.com.mlive.mliveapp.R;

/**
 * Shown the first time a follow gift is chosen: explains following a hot gift. Confirming passes
 * the gift back to the listener, which then sends it; cancelling sends nothing.
 */
public class FollowGiftTipDF extends DialogFragment {

    private static final String ARG_GIFT = "gift";

    /**
     * Not kept in the arguments, so it is lost when the fragment is recreated.
     */
    private GiftSelectListener listener;

    public static FollowGiftTipDF newInstance(Gift gift) {
        FollowGiftTipDF fragment = new FollowGiftTipDF();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GIFT, gift);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        // The dialog is tagged with the class's simple name.
        show(manager, FollowGiftTipDF.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gift_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no gift the message uses an empty name, no icon is set, and confirm only dismisses.
        final Gift gift = getArguments() == null ? null : (Gift) getArguments().getSerializable(ARG_GIFT);
        String giftName = gift == null || gift.getName() == null ? "" : gift.getName();
        ((TextView) view.findViewById(R.id.gift_tip_title)).setText(R.string.follow_gift_tip_title);
        ((TextView) view.findViewById(R.id.gift_tip_message)).setText(getString(R.string.follow_gift_tip_message, giftName));
        // Without a hot icon the image view keeps whatever the layout gives it.
        if (gift != null && gift.getHotIcon() != null) {
            ((SimpleDraweeView) view.findViewById(R.id.gift_tip_icon)).setImageURI(gift.getHotIcon());
        }
        view.findViewById(R.id.gift_tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state
                // is saved. The dialog closes before the listener sends the gift.
                dismissAllowingStateLoss();
                if (listener != null && gift != null) {
                    listener.onGiftSelected(gift);
                }
            }
        });
        view.findViewById(R.id.gift_tip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog without calling the listener.
                dismissAllowingStateLoss();
            }
        });
    }
}
