/*
 * Shows a dialog that either sets up a lock on a room or asks a viewer to unlock a locked room,
 * chosen by the boolean argument "lockRoomSource". onCreateView reads the arguments and the app's
 * lock config, hides every section the lock type does not use, and wires the password input.
 * Clicks go through onClick to the gift picker, to confirmLock in setup mode or to
 * showConfirmDialog in unlock mode. All of these paths fill one shared LockRoomInfo, which reaches
 * the caller through OnLockInfoDismissListener, either from an unlock action or from onDismiss.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.LockConfig;
import com.zalveren.miaolive.model.LockRoomInfo;
import com.zalveren.miaolive.ui.view.PasswordInputView;
import com.zalveren.miaolive.ui.view.SelectGiftToLockRoomPopupWindow;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class LockInfoFragment extends DialogFragment implements View.OnClickListener {
    /**
     * State codes are the first argument of onLockInfoDismiss: LOCK_INFO_SHOW is sent from
     * onDismiss in setup mode, LOCK_NOW from every unlock path. The codes 259 to 261 are action
     * codes naming the unlock route the viewer took, and 0 is sent when the dialog just closes.
     */
    public static final int LOCK_INFO_SHOW = 257;
    public static final int LOCK_NOW = 258;
    public static final int UNLOCK_PASSWORD = 259;
    public static final int UNLOCK_PAY_COUPON = 260;
    public static final int UNLOCK_PAY_GIFT = 261;

    @BindView(R.id.LockInfoView_clPasswordLayout)
    ConstraintLayout clPasswordLayout;
    @BindView(R.id.LockInfoView_llLineLayout)
    LinearLayout llLineLayout;
    @BindView(R.id.LockInfoView_clGiftLayout)
    ConstraintLayout clGiftLayout;
    @BindView(R.id.LockInfoView_clInputCoinLayout)
    ConstraintLayout clInputCoinLayout;
    @BindView(R.id.LockInfoView_rlSendGiftLayout)
    RelativeLayout rlUserSendGiftLayout;
    @BindView(R.id.LockInfoView_tvUserCouponCount)
    TextView tvUserCouponCount;
    @BindView(R.id.LockInfoView_PasswordInputView)
    PasswordInputView passwordInputView;
    @BindView(R.id.LockInfoView_tvAnd)
    TextView tvNextTip;

    @BindView(R.id.LockInfoView_ivSelectGift)
    SimpleDraweeView ivSelectGift;
    @BindView(R.id.LockInfoView_tvGiftCount)
    TextView tvGiftCount;

    @BindView(R.id.LockInfoView_etInputCoin)
    EditText etInputCoin;

    @BindView(R.id.LockInfoView_ivUserSendGift)
    SimpleDraweeView ivUserSendGift;
    @BindView(R.id.LockInfoView_tvUserSendGiftCount)
    TextView tvUserSendGiftCount;
    @BindView(R.id.LockInfoView_tvConfirm)
    TextView tvConfirm;
    @BindView(R.id.pay_again_tip_layout)
    LinearLayout payAgainTipLayout;
    @BindView(R.id.current_mode_tip_layout)
    RelativeLayout currentModeTipLayout;
    @BindView(R.id.current_mode_tv)
    TextView currentModeTv;
    @BindView(R.id.again_coupon_count_tv)
    TextView againCouponCountTv;
    @BindView(R.id.again_gift_count_tv)
    TextView againGiftCountTv;
    @BindView(R.id.again_select_gift_sd)
    SimpleDraweeView againSelectGiftSd;

    /**
     * In setup mode this holds the gift picked in the popup; in unlock mode, the gift that
     * loadSendGiftInfo looked up from the room info. For gift types, showConfirmDialog does
     * nothing while it is null.
     */
    private Gift selectedGift;
    /**
     * 是否是设置锁房间：true，  否则是解锁房间
     */
    private boolean lockRoomSource;
    /**
     * 0 彩票加密码，1 礼物加密码，2 礼物
     */
    private int lockRoomType;
    /**
     * The last complete entry from PasswordInputView in setup mode. confirmLock copies it into
     * lockRoomInfo only when it has exactly four characters.
     */
    private String password;
    /**
     * In setup mode, the lock being built: it starts null and is created on demand by gift
     * selection or confirmLock. In unlock mode, the room's existing lock taken from the arguments.
     */
    private LockRoomInfo lockRoomInfo;
    private LockConfig lockConfig;
    /**
     * Set only after confirmLock has passed every check. onDismiss reads it to replace
     * lockRoomInfo with null, so a setup closed any other way reports no lock.
     */
    private boolean lockApplied = false;
    private SelectGiftToLockRoomPopupWindow giftPopupWindow;

    private OnLockInfoDismissListener dismissListener;

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is dereferenced directly, so this requires the fragment to be shown as a
        // dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_lock_info, null);
        ButterKnife.bind(this, view);

        // The config may be null; the coin range hint and the range checks in confirmLock are then
        // skipped.
        lockConfig = AppConfigManager.getInstance().getAppConfig().getLockConfig();

        Bundle bundle = getArguments();
        // Without arguments, lockRoomSource stays false and lockRoomType stays 0, so every section
        // keeps its layout default and the confirm button takes the unlock path.
        if (bundle != null) {
            lockRoomSource = bundle.getBoolean("lockRoomSource");
            lockRoomType = bundle.getInt("lockRoomType");
            if (lockRoomSource) {
                /** 是设置锁房间  */
                payAgainTipLayout.setVisibility(View.GONE);
                tvNextTip.setText(getResources().getString(R.string.than));
                // Type 2 (gift only) keeps just the gift picker. Type 1 hides the coin input,
                // leaving password and gift. Type 0 hides the gift picker and hints the coin
                // range, e.g. min 10 and max 1000 formatted into input_coupon.
                if (lockRoomType == 2) {
                    clPasswordLayout.setVisibility(View.GONE);
                    llLineLayout.setVisibility(View.GONE);
                    clInputCoinLayout.setVisibility(View.GONE);
                } else if (lockRoomType == 1) {
                    clInputCoinLayout.setVisibility(View.GONE);
                } else if (lockRoomType == 0) {
                    if (lockConfig != null) {
                        etInputCoin.setHint(getResources().getString(R.string.input_coupon, String.valueOf(lockConfig.getCoinMin()), String.valueOf(lockConfig.getCoinMax())));
                    }
                    clGiftLayout.setVisibility(View.GONE);
                }
                LockRoomInfo roomInfo = (LockRoomInfo) bundle.getSerializable("lockRoomInfo");
                // An earlier lock is shown as the current mode only when it has a count above 0
                // and a non-empty password. Type 0 shows couponOrGiftId as a coupon amount; types
                // 1 and 2 show the gift icon and "x" plus the amount.
                if (roomInfo != null && roomInfo.getCount() > 0 && !TextUtils.isEmpty(roomInfo.getPassWord())) {
                    currentModeTipLayout.setVisibility(View.VISIBLE);
                    switch (roomInfo.getLockType()) {
                        case 0:
                            currentModeTv.setText(getActivity().getString(R.string.coupon_pwd));
                            againCouponCountTv.setVisibility(View.VISIBLE);
                            againGiftCountTv.setVisibility(View.GONE);
                            againSelectGiftSd.setVisibility(View.GONE);
                            againCouponCountTv.setText(String.valueOf(roomInfo.getCouponOrGiftId()));
                            break;
                        case 1:
                        case 2:
                            currentModeTv.setText(getActivity().getString(roomInfo.getLockType() == 1 ? R.string.gift_pwd : R.string.gift));
                            againGiftCountTv.setVisibility(View.VISIBLE);
                            againSelectGiftSd.setVisibility(View.VISIBLE);
                            againCouponCountTv.setVisibility(View.GONE);
                            againGiftCountTv.setText("x" + roomInfo.getZeroOrGiftAmount());
                            // The icon loads only when GiftManager knows the id; otherwise only
                            // the amount is shown.
                            Gift gift = GiftManager.getInstance(getContext()).findGift(roomInfo.getCouponOrGiftId());
                            if (gift != null) {
                                FrescoHelper.loadImage(gift.getHotIcon(), againSelectGiftSd);
                            }
                            break;

                    }

                } else {
                    currentModeTipLayout.setVisibility(View.GONE);
                }
            } else {
                /** 是解锁房间  */
                tvNextTip.setText(getResources().getString(R.string.or));
                // In unlock mode the lock type comes from the room info and overrides the
                // lockRoomType argument.
                lockRoomInfo = (LockRoomInfo) bundle.getSerializable("lockRoomInfo");
                currentModeTipLayout.setVisibility(View.GONE);
                if (lockRoomInfo != null) {
                    lockRoomType = lockRoomInfo.getLockType();
                    // A hasPay of 0 hides the pay-again tip; any other value shows it.
                    payAgainTipLayout.setVisibility(lockRoomInfo.getHasPay() == 0 ? View.GONE : View.VISIBLE);


                    // Unlock mode never shows the pickers. Gift types display the gift to send
                    // through loadSendGiftInfo; type 0 shows the coupon price taken from
                    // couponOrGiftId and relabels the confirm button.
                    if (lockRoomType == 2) {
                        clPasswordLayout.setVisibility(View.GONE);
                        llLineLayout.setVisibility(View.GONE);
                        clInputCoinLayout.setVisibility(View.GONE);
                        clGiftLayout.setVisibility(View.GONE);
                        rlUserSendGiftLayout.setVisibility(View.VISIBLE);
                        loadSendGiftInfo();
                    } else if (lockRoomType == 1) {
                        clInputCoinLayout.setVisibility(View.GONE);
                        clGiftLayout.setVisibility(View.GONE);
                        rlUserSendGiftLayout.setVisibility(View.VISIBLE);
                        loadSendGiftInfo();
                    } else if (lockRoomType == 0) {
                        clGiftLayout.setVisibility(View.GONE);
                        clInputCoinLayout.setVisibility(View.GONE);
                        tvUserCouponCount.setVisibility(View.VISIBLE);
                        tvUserCouponCount.setText(getResources().getString(R.string.coupon_unlock_room, String.valueOf(lockRoomInfo.getCouponOrGiftId())));
                        tvConfirm.setText(getResources().getString(R.string.pay_coupon));
                    }
                }
            }
        }

        // In unlock mode, a completed password closes the dialog at once and reports LOCK_NOW with
        // UNLOCK_PASSWORD and the typed password stored in lockRoomInfo. In setup mode the
        // password is only kept until confirmLock reads it.
        passwordInputView.setOnCompletedInputListener(new PasswordInputView.CompletedInputListener() {
            @Override
            public void onCompleted(String str) {
                if (!lockRoomSource) {
                    lockRoomInfo.setPassWord(str);
                    if (dismissListener != null) {
                        dismissListener.onLockInfoDismiss(LOCK_NOW, UNLOCK_PASSWORD, lockRoomInfo);
                    }

                    // Closing the dialog also runs onDismiss, so the listener gets a second call
                    // with LOCK_NOW, action 0 and null.
                    dismissAllowingStateLoss();
                    return;
                }
                password = str;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs in onStart because the dialog window exists by then. With a screen width of
            // 1080 px the dialog is 810 px wide, and its height wraps the content.
            int width = (int) (ScreenUtils.getWidth() * 0.75f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 解锁房间，将锁房间需要的礼物信息显示出来
     */
    private void loadSendGiftInfo() {
        // The gift is found by couponOrGiftId. If the id is unknown, selectedGift stays null, the
        // confirm button keeps its layout label and showConfirmDialog later returns without doing
        // anything.
        selectedGift = GiftManager.getInstance(getContext()).findGift(lockRoomInfo.getCouponOrGiftId());
        if (selectedGift != null) {
            FrescoHelper.loadImage(selectedGift.getHotIcon(), ivUserSendGift);
            tvUserSendGiftCount.setText("x" + lockRoomInfo.getZeroOrGiftAmount());
            tvConfirm.setText(getResources().getString(R.string.send_gift_to_unlock));
        }
    }

    @Override
    @OnClick({R.id.LockInfoView_ivSelectGift, R.id.LockInfoView_tvChoose, R.id.LockInfoView_tvConfirm})
    public void onClick(View v) {
        // These ids are the three views listed in @OnClick; the binding class routes their clicks
        // here.
        switch (v.getId()) {
            case R.id.LockInfoView_ivSelectGift:
            case R.id.LockInfoView_tvChoose:
                showGiftSelector();
                break;
            case R.id.LockInfoView_tvConfirm:
                if (lockRoomSource) {
                    confirmLock();
                } else {
                    /** 确认解锁 */
                    showConfirmDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示礼物选择列表
     */
    private void showGiftSelector() {
        // The list is a copy of the locked gifts, passed to the popup as a Serializable argument.
        // The popup is built only once, so later calls create a new list that the existing popup
        // never receives.
        List<Gift> list = new ArrayList<>();
        list.addAll(GiftManager.getInstance(getContext()).getLockedGifts());
        if (giftPopupWindow == null) {
            giftPopupWindow = new SelectGiftToLockRoomPopupWindow();
            Bundle bundle = new Bundle();
            bundle.putSerializable("giftList", (Serializable) list);
            giftPopupWindow.setArguments(bundle);
            giftPopupWindow.setListener(new SelectGiftToLockRoomPopupWindow.OnGiftSelectedListener() {
                @Override
                public void onGiftSelected(Gift gift, int giftCount) {
                    // A selection writes the gift id and count into lockRoomInfo, creating it if
                    // needed; confirmLock checks couponOrGiftId to tell whether a gift was picked.
                    selectedGift = gift;
                    if (selectedGift != null) {
                        FrescoHelper.loadImage(selectedGift.getHotIcon(), ivSelectGift);
                    }
                    tvGiftCount.setVisibility(View.VISIBLE);
                    // For example, a gift name followed by "  x 3" when three were chosen.
                    tvGiftCount.setText(gift.getName() + "  x " + giftCount);
                    if (lockRoomInfo == null) {
                        lockRoomInfo = new LockRoomInfo();
                    }
                    lockRoomInfo.setCouponOrGiftId(gift.getGiftId());
                    lockRoomInfo.setZeroOrGiftAmount(giftCount);

                }
            });
        }
        // Each call shows the same popup instance again under its class name as the tag.
        giftPopupWindow.show(getChildFragmentManager(), giftPopupWindow.getClass().getSimpleName());

    }

    /**
     * 确定锁房间
     */
    private void confirmLock() {
        // The password is copied only when it is exactly four characters long. Otherwise
        // lockRoomInfo keeps whatever password it had, and the checks for types 1 and 0 below
        // reject an empty one.
        if (lockRoomType == 1 || lockRoomType == 0) {
            /** 获取密码  */
            if (password != null && password.length() == 4) {
                if (lockRoomInfo == null) {
                    lockRoomInfo = new LockRoomInfo();
                }
                lockRoomInfo.setPassWord(password);
            }
        }

        // Type 2 needs only a selected gift; an id of 0 means none was picked.
        if (lockRoomType == 2) {
            if (lockRoomInfo == null || lockRoomInfo.getCouponOrGiftId() == 0) {
                ToastUtil.showToast(R.string.must_select_gift);
                return;
            }
            lockRoomInfo.setLockType(2);
            lockApplied = true;
        } else if (lockRoomType == 1) {
            // Type 1 needs both a password and a gift, and the password is checked first.
            if (lockRoomInfo == null || TextUtils.isEmpty(lockRoomInfo.getPassWord())) {
                ToastUtil.showToast(R.string.must_input_pass);
                return;
            }
            if (lockRoomInfo.getCouponOrGiftId() == 0) {
                ToastUtil.showToast(R.string.must_select_gift);
                return;
            }
            lockRoomInfo.setLockType(1);
            lockApplied = true;
        } else if (lockRoomType == 0) {
            // Empty or non-numeric text throws NumberFormatException and shows the correct-amount
            // toast. With a config range of 10 to 1000, "5" shows the minimum toast, "2000" the
            // maximum toast, and "50" is stored as couponOrGiftId.
            String couponCount = etInputCoin.getText().toString();
            try {
                int count = Integer.parseInt(couponCount);
                if (lockRoomInfo == null) {
                    lockRoomInfo = new LockRoomInfo();
                }
                if (lockConfig != null && count < lockConfig.getCoinMin()) {
                    ToastUtil.showToast(getString(R.string.input_coupon_min, String.valueOf(lockConfig.getCoinMin())));
                    return;
                } else if (lockConfig != null && count > lockConfig.getCoinMax()) {
                    ToastUtil.showToast(getString(R.string.input_coupon_max, String.valueOf(lockConfig.getCoinMax())));
                    return;
                } else {
                    lockRoomInfo.setCouponOrGiftId(count);
                }
            } catch (NumberFormatException e) {
                ToastUtil.showToast(R.string.must_input_correct_amount);
                return;
            }
            // The password is checked only after the amount parsed, so an invalid amount is
            // reported first.
            if (lockRoomInfo == null || TextUtils.isEmpty(lockRoomInfo.getPassWord())) {
                ToastUtil.showToast(R.string.must_input_pass);
                return;
            }
            // An amount of 0 gets here only when there is no config or its minimum is 0 or less,
            // and it is rejected.
            if (lockRoomInfo.getCouponOrGiftId() == 0) {
                ToastUtil.showToast(R.string.must_input_amount);
                return;
            }
            lockRoomInfo.setLockType(0);
            lockApplied = true;
        }
        // Closing runs onDismiss, which reports this info because lockApplied is now true; this is
        // the only way setup mode reports a lock.
        dismiss();
    }

    /**
     * 解锁前的支付确认
     */
    private void showConfirmDialog() {
        SpannableString span;
        int action;
        // Types 1 and 2 use the gift shown by loadSendGiftInfo. Nothing happens when it was not
        // found there.
        if (lockRoomType == 1 || lockRoomType == 2) {
            if (selectedGift == null) {
                return;
            }
            action = UNLOCK_PAY_GIFT;
            int amount = lockRoomInfo.getZeroOrGiftAmount();
            // An amount of 1 or less reads "piece", e.g. name plus " 1 piece"; 3 reads " 3
            // pieces".
            String tip = selectedGift.getName() + " " + amount + " " + (amount <= 1 ? "piece" : "pieces");
            String text = getString(R.string.confirm_send_gift_unlock_room, tip);
            span = new SpannableString(text);
            // The red span covers the first occurrence of the tip inside the formatted message.
            span.setSpan(new ForegroundColorSpan(Color.RED), text.indexOf(tip), text.indexOf(tip) + tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Type 0 and any other type pay with coupons; the price formatted into the message is
            // couponOrGiftId.
            action = UNLOCK_PAY_COUPON;
            String text = getString(R.string.confirm_buy_lock_room, lockRoomInfo.getCouponOrGiftId());
            span = new SpannableString(text);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        // An effectively final copy so the anonymous click listener can capture it.
        int actionCode = action;
        builder.setMessage(span).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setPositiveButton(getString(R.string.pay_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A confirmed payment reports LOCK_NOW with UNLOCK_PAY_GIFT or UNLOCK_PAY_COUPON,
                // then closes this fragment, and that close triggers onDismiss as well.
                dialog.dismiss();
                if (dismissListener != null) {
                    dismissListener.onLockInfoDismiss(LOCK_NOW, actionCode, lockRoomInfo);
                    LockInfoFragment.this.dismiss();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            if (lockRoomSource) {
                if (!lockApplied) {
                    lockRoomInfo = null;
                }
                dismissListener.onLockInfoDismiss(LOCK_INFO_SHOW, 0, lockRoomInfo);
            } else {
                dismissListener.onLockInfoDismiss(LOCK_NOW, 0, null);
            }
        }
    }

    /**
     * Every outgoing report checks this listener for null, so with none set nothing is reported.
     */
    public void setOnLockInfoDismissListener(OnLockInfoDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Receives a state code (LOCK_INFO_SHOW or LOCK_NOW), an action code (one of the UNLOCK_
     * constants, or 0) and the lock info, which may be null.
     */
    public interface OnLockInfoDismissListener {
        void onLockInfoDismiss(int lockState, int action, LockRoomInfo lockRoomInfo);
    }
}
