/*
 * Shows a dialog with three choices for how a room is locked, records the tapped one as 0, 1 or 2,
 * and reports it when the dialog closes. A tap sets selectedWay and calls dismiss, and onDismiss
 * then hands the value to the listener, so the listener sees the choice only after the window is
 * gone. Closing without a tap reports -1. The taps reach onClick through the binding that
 * ButterKnife.bind attaches in onCreateView.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalveren.miaolive.manager.ScreenUtils;

import mg.com.mlive.mliveapp.R;

public class SelectLockRoomWayFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Stays -1 until a choice is tapped and is never reset, so a reused instance reports its last
     * choice again.
     */
    private int selectedWay = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_select_lock_room_way, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Integer math multiplies before dividing, so a 1080-pixel screen width gives 864.
        if (window != null) {
            // dialog takes four fifths of the screen width
            window.setLayout(ScreenUtils.getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; without one the choice is dropped.
        if (listener != null) {
            listener.onSelectLockWayDismiss(selectedWay);
        }
    }

    public interface OnLockWayDismissListener {
        void onSelectLockWayDismiss(int way);
    }

    private OnLockWayDismissListener listener;

    public void setListener(OnLockWayDismissListener listener) {
        this.listener = listener;
    }

    @OnClick({R.id.SelectLockWay_ivGift, R.id.SelectLockWay_ivGiftCoupon, R.id.SelectLockWay_ivCoupon})
    @Override
    public void onClick(View v) {
        // Gift maps to 2, gift coupon to 1 and coupon to 0; any other id leaves selectedWay as it
        // was and still dismisses.
        switch (v.getId()) {
            case R.id.SelectLockWay_ivGift: {
                selectedWay = 2;
            }
            break;
            case R.id.SelectLockWay_ivGiftCoupon: {
                selectedWay = 1;
            }
            break;
            case R.id.SelectLockWay_ivCoupon: {
                selectedWay = 0;
            }
            break;
            default:
                break;
        }
        dismiss();
    }
}
