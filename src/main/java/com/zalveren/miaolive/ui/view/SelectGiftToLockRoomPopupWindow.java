/*
 * Shows a full-screen dialog where the user picks a gift from a four-column grid and types a
 * count, then passes both to a listener. onCreateView binds the views, copies the "giftList"
 * argument, builds the grid and reads the count limits from the app config. onViewCreated removes
 * the title and makes the window transparent and full-size. onClick on the confirm view checks the
 * count against those limits and reports the gift at the adapter's selected position. setListener
 * has to be called before confirm for the result to go anywhere.
 */
package com.zalveren.miaolive.ui.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.LockConfig;
import com.zalveren.miaolive.ui.adapter.SelectGiftLockRoomAdapter;
import com.zalveren.miaolive.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SelectGiftToLockRoomPopupWindow extends DialogFragment implements View.OnClickListener {
    private final String tag = getClass().getSimpleName();
    private View rootView;

    @BindView(R.id.SelectGiftWindow_rlGiftList)
    RecyclerView rlGiftList;
    @BindView(R.id.SelectGiftWindow_etInputCount)
    EditText etInput;
    @BindView(R.id.SelectGiftWindow_tvConfirm)
    TextView tvConfirm;
    private SelectGiftLockRoomAdapter adapter;
    /**
     * Private copy of the "giftList" argument; stays null when that argument is absent, and then
     * setupGiftList builds no grid and attaches no confirm listener.
     */
    private List<Gift> giftList;
    private Gift selectedGift;

    private OnGiftSelectedListener listener;
    /**
     * Holds the inclusive minimum and maximum count that onClick enforces; read from the app
     * config on each onCreateView.
     */
    private LockConfig lockConfig;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife.bind fills the @BindView fields through the generated binding class, so it
        // must run before setupGiftList touches rlGiftList and tvConfirm.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.window_select_gift_lock_room, null);
        ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            List<Gift> giftList = (List<Gift>) bundle.get("giftList");
            if (giftList != null) {
                // A new ArrayList is filled so that the adapter does not hold the caller's list
                // object.
                this.giftList = new ArrayList<>();
                this.giftList.addAll(giftList);
            }
        }
        setupGiftList();
        lockConfig = AppConfigManager.getInstance().getAppConfig().getLockConfig();
        etInput.setHint(getResources().getString(R.string.input_gift_number));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested before super.onViewCreated runs, while the transparent
        // background and size are applied after it.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onViewCreated(view, savedInstanceState);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Both dimensions are MATCH_PARENT, so the dialog covers the whole window and only the
            // layout's own drawn parts are visible.
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }


    private void setupGiftList() {
        if (giftList == null) return;
        adapter = new SelectGiftLockRoomAdapter(getContext(), giftList);
        // With four columns, 10 gifts fill three rows of 4, 4 and 2 cells.
        int spanCount = 4;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        rlGiftList.setLayoutManager(layoutManager);
        rlGiftList.setAdapter(adapter);
        rlGiftList.setVerticalFadingEdgeEnabled(true);
        rlGiftList.setFadingEdgeLength(10);
        // Starts from the adapter's default selected position, so a gift is chosen even if the
        // user taps none.
        selectedGift = giftList.get(adapter.getSelectedPosition());
        // The confirm listener is set only here, after the null check on giftList, so without a
        // list the confirm view does nothing.
        tvConfirm.setOnClickListener(this);
    }

    public void setListener(OnGiftSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.SelectGiftWindow_tvConfirm) {
            // If parsing fails (letters, or more digits than an int holds), the user is prompted
            // to enter a number and the confirm stops there.
            int count = 0;
            String inputCount = etInput.getText().toString();
            // An empty field shows a toast and stops the confirm; nothing reaches the listener.
            if (TextUtils.isEmpty(inputCount)) {
                ToastUtil.showToast(getContext().getResources().getString(R.string.gift_num_empty));
                return;
            } else {
                try {
                    count = Integer.parseInt(inputCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getContext().getResources().getString(R.string.must_be_number));
                    return;
                }
                // Both bounds are inclusive: with a minimum of 1 and a maximum of 99, "0" and
                // "100" are rejected while "1" and "99" pass.
                if (count < lockConfig.getGiftMin()) {
                    ToastUtil.showToast(getContext().getResources().getString(R.string.select_gift_min, lockConfig.getGiftMin()));
                    return;
                }
                if (count > lockConfig.getGiftMax()) {
                    ToastUtil.showToast(getContext().getResources().getString(R.string.select_gift_max, lockConfig.getGiftMax()));
                    return;
                }
            }
            // Read again because the user may have tapped another cell since setupGiftList stored
            // the first selection.
            selectedGift = giftList.get(adapter.getSelectedPosition());
            // The dialog closes only after a listener has received the result; with no listener it
            // stays open.
            if (listener != null) {
                listener.onGiftSelected(selectedGift, count);
                dismiss();
            }
        }
    }

    public interface OnGiftSelectedListener {
        void onGiftSelected(Gift gift, int count);
    }
}
