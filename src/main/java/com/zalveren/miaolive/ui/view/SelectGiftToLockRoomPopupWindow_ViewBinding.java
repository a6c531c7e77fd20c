/*
 * Binds the gift dialog's list, count input and confirm views by id onto its package-visible
 * fields, and clears them on unbind. Each lookup is required: Utils.findRequiredViewAsType throws
 * if the id is missing or the view has a different type, naming the field in the message.
 */
package com.zalveren.miaolive.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mg.com.mlive.mliveapp.R;

public class SelectGiftToLockRoomPopupWindow_ViewBinding implements Unbinder {
    private SelectGiftToLockRoomPopupWindow target;


    @UiThread
    public SelectGiftToLockRoomPopupWindow_ViewBinding(SelectGiftToLockRoomPopupWindow target, View source) {
        this.target = target;

        target.rlGiftList = Utils.findRequiredViewAsType(source, R.id.SelectGiftWindow_rlGiftList, "field 'rlGiftList'", RecyclerView.class);
        target.etInput = Utils.findRequiredViewAsType(source, R.id.SelectGiftWindow_etInputCount, "field 'etInput'", EditText.class);
        target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.SelectGiftWindow_tvConfirm, "field 'tvConfirm'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectGiftToLockRoomPopupWindow target = this.target;
        // target is cleared before the fields are, so a second unbind call throws instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlGiftList = null;
        target.etInput = null;
        target.tvConfirm = null;
    }
}
