/*
 * Provides the same four-digit password entry as LockDialogFragment as a plain Fragment, adding
 * room unlock by coupon or by sending a gift, and reports results through OnSubmitListener.
 * onCreateView binds views with ButterKnife, reads the coupon range from the app's LockConfig, and
 * picks a mode from the "is_live", "lockRoomType", "roomCoupon" and gift arguments. Typing fills
 * passwordBuilder through afterTextChanged, and DEL in onKey steps back one box. onClick routes
 * the confirm and gift-send buttons to submit. submit either asks the viewer to confirm a coupon
 * or gift payment, or checks the live password and coupon amount before notifying the listener.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.LockConfig;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * This one object is the TextWatcher, click listener and key listener for its views, so clicks are
 * told apart by view id and digit boxes only by the length of passwordBuilder.
 */
public class LockDialogFragmentNew extends Fragment implements TextWatcher, View.OnClickListener, View.OnKeyListener {

    /**
     * Filled by LockDialogFragmentNew_ViewBinding when ButterKnife.bind runs; the bound fields are
     * package-private so that class can assign them.
     */
    @BindView(R.id.et_first)
    EditText etFirst;
    @BindView(R.id.et_second)
    EditText etSecond;
    @BindView(R.id.et_third)
    EditText etThird;
    @BindView(R.id.et_four)
    EditText etFour;
    @BindView(R.id.Lock_llVJLayout)
    LinearLayout llVJLayout;
    @BindView(R.id.Lock_llUnLockLayout)
    LinearLayout llUnLockLayout;
    @BindView(R.id.Lock_ivSelectGift)
    SimpleDraweeView ivSelectGift;
    @BindView(R.id.Lock_tvSelectGiftCount)
    TextView tvSelectGiftCount;
    @BindView(R.id.Lock_inputCoupon)
    EditText etInputCoupon;
    @BindView(R.id.Lock_rlGiftLayout)
    RelativeLayout rlGiftLayout;
    @BindView(R.id.Lock_ivGiftSend)
    SimpleDraweeView ivSendGift;
    @BindView(R.id.Lock_tvGiftAmount)
    TextView tvGiftAmount;
    @BindView(R.id.Lock_tvGiftTip)
    TextView tvGiftTip;
    @BindView(R.id.Lock_confirm)
    TextView tvConfirm;

    /**
     * Bound digit boxes copied into entry order, so the index arithmetic on passwordBuilder's
     * length applies.
     */
    private EditText[] digitInputs = new EditText[4];


    private boolean isLive;
    boolean isGiftMode;//true:礼物解锁 false 优惠券解锁

    private StringBuilder passwordBuilder = new StringBuilder();
    /**
     * Room price from "roomCoupon", shown in the tip and sent with the coupon confirmation.
     */
    private int couponAmount;
    private int giftCount;//礼物个数
    private final int typeCoupon = 0;//解锁类型
    private final int typeGift = 1;
    /**
     * Coin range for the live coupon field; when null no hint is set and no range is enforced.
     */
    private LockConfig lockConfig;
    /**
     * Gift needed to unlock the room, looked up by id when lockRoomType is not 0; while null the
     * gift details stay blank and gift submission does nothing.
     */
    private Gift selectedGift;
    /**
     * 0 means coupon unlock; onCreateView treats any other value as gift unlock, while submit
     * builds the gift message only for exactly 1.
     */
    private int lockRoomType;
    private OnSubmitListener listener;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View lockView = LayoutInflater.from(getActivity()).inflate(R.layout.input_password_layout, null);
        ButterKnife.bind(this, lockView);
        // getAppConfig() is dereferenced directly, so AppConfigManager must already hold a config
        // before this view is created.
        lockConfig = AppConfigManager.getInstance().getAppConfig().getLockConfig();
        digitInputs[0] = etFirst;
        digitInputs[1] = etSecond;
        digitInputs[2] = etThird;
        digitInputs[3] = etFour;
        // The hint shows the allowed coin range from LockConfig.
        if (lockConfig != null) {
            etInputCoupon.setHint(getString(R.string.input_coupon, TextUtil.formatWithCommas(lockConfig.getCoinMin()), TextUtil.formatWithCommas(lockConfig.getCoinMax())));
        }
        ivSelectGift.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        ivSendGift.setOnClickListener(this);

        for (int i = 0; i < digitInputs.length; i++) {
            digitInputs[i].addTextChangedListener(this);
            digitInputs[i].setOnKeyListener(this);
        }

        Bundle args = getArguments();
        if (args != null) {
            isLive = args.getBoolean("is_live");
            lockRoomType = args.getInt("lockRoomType");
            // Coupon rooms carry only the price, other types only a gift id and count, so just one
            // of couponAmount or selectedGift and giftCount is filled.
            if (lockRoomType == 0) {
                int big = args.getInt("roomCoupon");
                setCouponAmount(big);
            } else {
                int giftId = args.getInt("giftInfoToUnLock");
                giftCount = args.getInt("giftNumberToUnLock");
                selectedGift = GiftManager.getInstance(getContext()).findGift(giftId);
            }
        }
        etInputCoupon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etInputCoupon.setError(null, null);
                }
            }
        });

        // Live mode shows the VJ layout with the coupon input; otherwise the unlock layout shows
        // either the confirm button for coupons or the gift panel.
        if (isLive) {
            llUnLockLayout.setVisibility(View.GONE);
            llVJLayout.setVisibility(View.VISIBLE);
        } else {
            llVJLayout.setVisibility(View.GONE);
            llUnLockLayout.setVisibility(View.VISIBLE);
            if (lockRoomType == 0) {//优惠券解锁
                rlGiftLayout.setVisibility(View.GONE);
                tvConfirm.setVisibility(View.VISIBLE);
            } else {
                tvConfirm.setVisibility(View.GONE);
                rlGiftLayout.setVisibility(View.VISIBLE);
                // Gift details appear only when the gift was found; e.g. a giftCount of 3 reads
                // "X3".
                if (selectedGift != null) {
                    FrescoHelper.loadImage(selectedGift.getHotIcon(), ivSendGift);
                    tvGiftAmount.setText("X" + giftCount);
                    tvGiftTip.setText(R.string.send_gift_to_unlock);
                }

            }
        }
        return lockView;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int befroe, int count) {

    }

    /**
     * Follows the same box-by-box rules as LockDialogFragment: non-empty text appends, empty text
     * removes the last character, and the new length picks the next box. At four characters the
     * code must also parse as an int before anything is submitted.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            passwordBuilder.delete(passwordBuilder.length() - 1, passwordBuilder.length());
        } else {
            passwordBuilder.append(s.toString());
        }

        int pwLen = passwordBuilder.length();
        if (pwLen > 0 && pwLen < 4) {
            digitInputs[pwLen - 1].setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.lock_passmask), null,
                    getResources().getDrawable(R.drawable.lock_underline));
            digitInputs[pwLen].setEnabled(true);
            digitInputs[pwLen].requestFocus();
            digitInputs[pwLen - 1].setEnabled(false);
            etInputCoupon.setEnabled(false);
        } else if (pwLen == 4) {
            digitInputs[pwLen - 1].setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.lock_passmask), null,
                    getResources().getDrawable(R.drawable.lock_underline));
            digitInputs[pwLen - 1].setEnabled(false);
            // Integer.parseInt accepts a leading sign, so e.g. "-123" passes, while "12a3" shows
            // the must_be_number toast and stops here.
            String passwordCode = passwordBuilder.toString();
            try {
                Integer.parseInt(passwordCode);
            } catch (NumberFormatException p) {
                ToastUtil.showToast(R.string.must_be_number);
                return;
            }

            // Outside live mode the fourth digit submits as a coupon-type unlock with amount 0,
            // with the gift fields passed along; onBeforeSubmit is called first.
            if (!isLive) {
                if (listener != null) {
                    listener.onBeforeSubmit();
                    listener.onSubmit(passwordBuilder.toString(), typeCoupon, 0, selectedGift, giftCount);
                }
            } else {
                // Live mode only unlocks the coupon field here; submission waits for the confirm
                // button.
                etInputCoupon.setEnabled(true);
            }

        }
    }

    /**
     * Acts only on DEL key-up for lengths 1 to 3. Emptying the previous box runs afterTextChanged,
     * which shortens passwordBuilder by one. Returning false lets the EditText handle the key too.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int currentVisibleIndex = passwordBuilder.length();
                if (currentVisibleIndex > 0 && currentVisibleIndex < 4) {
                    digitInputs[currentVisibleIndex - 1].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getResources().getDrawable(R.drawable.lock_underline));
                    digitInputs[currentVisibleIndex - 1].setText("");
                    digitInputs[currentVisibleIndex - 1].setEnabled(true);
                    digitInputs[currentVisibleIndex - 1].requestFocus();
                    digitInputs[currentVisibleIndex].setEnabled(false);
                    etInputCoupon.setEnabled(false);
                }
            }
        }
        return false;
    }

    /**
     * Updates only the stored price and the tip text, never visibility; tvGiftTip is dereferenced,
     * so binding must already have run.
     */
    public void setCouponAmount(int couponAmount) {
        this.couponAmount = couponAmount;
        tvGiftTip.setText(getString(R.string.coupon_unlock_room, String.valueOf(couponAmount)));
    }


    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * onSubmit carries the password, the unlock type (typeCoupon, typeGift, or lockRoomType after
     * a confirmation), the amount and the gift. onBeforeSubmit comes before onSubmit except after
     * a payment confirmation, where it follows it.
     */
    public interface OnSubmitListener {
        void onSubmit(String password, int type, int couponAmount, Gift sGift, int giftCount);

        void onDetached();

        void onBeforeSubmit();
    }

    /**
     * Hides the keyboard from the coupon field, then reports detachment to the listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        KeyboardUtils.hideSoftInput(etInputCoupon);
        if (listener != null) {
            listener.onDetached();
        }
    }

    /**
     * Dispatches by view id; the confirm button and the gift-send image both lead to submit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Lock_ivSelectGift) {
            // Any text in the coupon field, even spaces, blocks gift selection.
            if (!"".equals(etInputCoupon.getText().toString())) {//选择礼物之 前 先清空优惠券数
                return;
            }
            loadGiftList();
        } else if (v.getId() == R.id.Lock_confirm) {
            submit();
        } else if (v.getId() == R.id.Lock_ivGiftSend) {
            submit();
        }


    }

    /**
     * 所有输入是否安法
     */
    private void submit() {
        // Outside live mode a confirmation dialog is built and, on approval, "0" is sent as the
        // password. In live mode all four digits are required, then either a gift unlock or a
        // range-checked coupon amount is sent.
        if (!isLive) {
            SpannableString spannableSubmit;
            // Gift rooms need the looked-up gift; with none found, nothing happens.
            if (lockRoomType == 1) {
                if (selectedGift == null) {
                    return;
                }
                // E.g. a gift named Rose with count 3 gives "Rose 3 pieces", and with count 1
                // gives "Rose 1 piece".
                String giftSendInfo = selectedGift.getName() + " " + giftCount + " " + (giftCount <= 1 ? "piece" : "pieces");
                String submitInfo = getString(R.string.confirm_send_gift_unlock_room, giftSendInfo);
                spannableSubmit = new SpannableString(submitInfo);
                // Colors the first occurrence of the gift text in the formatted message opaque
                // red, 0xFFFF0000 as ARGB.
                spannableSubmit.setSpan(new ForegroundColorSpan(0xFFFF0000), submitInfo.indexOf(giftSendInfo), submitInfo.indexOf(giftSendInfo) + giftSendInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Any lockRoomType other than 1 confirms a coupon purchase at the stored room
                // price.
                String submitInfo = getString(R.string.confirm_buy_lock_room, couponAmount);
                spannableSubmit = new SpannableString(submitInfo);
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage(spannableSubmit)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.pay_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends lockRoomType as the type, then calls onBeforeSubmit.
                            dialog.dismiss();

                            if (listener != null) {
                                listener.onSubmit("0", lockRoomType, couponAmount, selectedGift, giftCount);
                                listener.onBeforeSubmit();
                            }
                        }
                    });
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Requires all four digits; e.g. with three typed the input_password toast is shown.
            if (passwordBuilder == null || passwordBuilder.length() < 4) {
                ToastUtil.showToast(getString(R.string.input_password));
                return;
            }
            KeyboardUtils.hideSoftInput(etInputCoupon);
            if (isGiftMode) {//礼物解锁
                if (listener != null) {
                    listener.onBeforeSubmit();
                    listener.onSubmit(passwordBuilder.toString(), typeGift, 0, selectedGift, giftCount);
                }
            } else {//优惠券
                // An empty or non-numeric field leaves amount at 0, which fails the minimum check
                // whenever the configured minimum is above 0.
                int amount = 0;
                try {
                    amount = Integer.parseInt(etInputCoupon.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // E.g. with a range of 100 to 5000, 50 sets the minimum error and 6000 the maximum
                // error on the field, and neither is submitted; without a LockConfig any amount
                // passes.
                if (lockConfig != null && amount < lockConfig.getCoinMin()) {
                    etInputCoupon.setError(getString(R.string.input_coupon_min, TextUtil.formatWithCommas(lockConfig.getCoinMin())));
                    return;
                } else if (lockConfig != null && amount > lockConfig.getCoinMax()) {
                    etInputCoupon.setError(getString(R.string.input_coupon_max, TextUtil.formatWithCommas(lockConfig.getCoinMax())));
                    return;
                }
                if (listener != null) {
                    listener.onBeforeSubmit();
                    listener.onSubmit(passwordBuilder.toString(), typeCoupon, amount, null, 0);
                }
            }
        }
    }

    private void loadGiftList() {
        List<Gift> giftList = new ArrayList<>();
        giftList.addAll(GiftManager.getInstance(getContext()).getLockedGifts());
    }
}
