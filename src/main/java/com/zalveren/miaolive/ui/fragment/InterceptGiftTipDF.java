/*
 * Asks the user to confirm an intercept gift before it is sent. The gift travels in the fragment
 * arguments. onViewCreated reads it back to fill the title, the message and the hot icon. The
 * confirm button dismisses the dialog and hands the same gift to the listener; cancel only
 * dismisses. The listener is a plain field, not part of the arguments, so setListener must be
 * called on each instance after newInstance.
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
import com.zalveren.miaolive.callback.GiftSendListener;
import com.zalveren.miaolive.model.Gift;

import mg.com.mlive.mliveapp.R;

/**
 * Shown the first time an intercept gift is sent: explains intercepting a hot gift. Confirming
 * passes the gift back to the listener, which then sends it; cancelling sends nothing.
 */
public class InterceptGiftTipDF extends DialogFragment {

    /**
     * Key written by newInstance and read back in onViewCreated; the two must match.
     */
    private static final String ARG_GIFT = "gift";

    private GiftSendListener listener;

    public static InterceptGiftTipDF newInstance(Gift gift) {
        InterceptGiftTipDF fragment = new InterceptGiftTipDF();
        Bundle args = new Bundle();
        // putSerializable requires Gift to implement Serializable.
        args.putSerializable(ARG_GIFT, gift);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(GiftSendListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        // The tag is the simple class name, so the shown dialog can be found with
        // findFragmentByTag.
        show(manager, InterceptGiftTipDF.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gift_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing gift give null. The message then shows an empty name, no
        // icon is set, and confirm only dismisses.
        final Gift gift = getArguments() == null ? null : (Gift) getArguments().getSerializable(ARG_GIFT);
        String giftName = gift == null || gift.getName() == null ? "" : gift.getName();
        ((TextView) view.findViewById(R.id.gift_tip_title)).setText(R.string.intercept_gift_tip_title);
        ((TextView) view.findViewById(R.id.gift_tip_message)).setText(getString(R.string.intercept_gift_tip_message, giftName));
        if (gift != null && gift.getHotIcon() != null) {
            ((SimpleDraweeView) view.findViewById(R.id.gift_tip_icon)).setImageURI(gift.getHotIcon());
        }
        view.findViewById(R.id.gift_tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw when the activity has already saved its
                // state; the dialog is closed before the listener starts sending.
                dismissAllowingStateLoss();
                // Both must be present; a dialog shown without setListener sends nothing.
                if (listener != null && gift != null) {
                    listener.onGiftSend(gift);
                }
            }
        });
        view.findViewById(R.id.gift_tip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
