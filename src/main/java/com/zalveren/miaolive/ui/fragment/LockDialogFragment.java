/*
 * Shows a four-digit password entry dialog, with an optional coupon amount and a coupon-purchase
 * confirmation, and reports the outcome through OnPasswordListener. onCreateDialog inflates the
 * layout and wires each digit box to this fragment's TextWatcher and OnKeyListener. It then reads
 * "is_live" and "roomCoupon" from the arguments to pick the mode. Typing a digit appends it to
 * passwordBuilder in afterTextChanged and moves focus to the next box. DEL in onKey empties the
 * previous box, which shrinks the builder through the same watcher. Outside live mode the fourth
 * digit submits at once; in live mode the confirm button submits the password with the parsed
 * coupon amount.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

/**
 * One TextWatcher and key listener serves all four digit boxes, so callbacks cannot tell which box
 * fired; the length of passwordBuilder alone decides which box is current.
 */
public class LockDialogFragment extends DialogFragment implements TextWatcher, View.OnKeyListener {

    /**
     * Digit boxes in entry order; box i holds the i-th password character, so
     * passwordBuilder.length() is the index of the next box to fill.
     */
    private EditText[] passwordInputs = new EditText[4];
    private OnPasswordListener listener;
    private EditText etCoupon;
    private TextView tvCouponTip;

    private TextView tvSeparator;
    private TextView btnConfirm;
    /**
     * Set from the "is_live" argument; true shows the coupon input and submits through the confirm
     * button, false submits on the fourth digit or through the coupon-purchase confirmation.
     */
    private boolean isLive;

    /**
     * Holds one character per filled box; it grows when a box gets text and shrinks when a box is
     * emptied.
     */
    private StringBuilder passwordBuilder = new StringBuilder();
    /**
     * Room price from the "roomCoupon" argument, shown in the tip and passed to the listener when
     * the coupon purchase is confirmed.
     */
    private int couponAmount;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; the window size is set explicitly with setLayout below.
        View lockView = LayoutInflater.from(getActivity()).inflate(R.layout.input_password_layout, null);
        passwordInputs[0] = lockView.findViewById(R.id.et_first);
        passwordInputs[1] = lockView.findViewById(R.id.et_second);
        passwordInputs[2] = lockView.findViewById(R.id.et_third);
        passwordInputs[3] = lockView.findViewById(R.id.et_four);
        etCoupon = lockView.findViewById(R.id.Lock_inputCoupon);
        tvCouponTip = lockView.findViewById(R.id.Lock_tvGiftTip);
        tvSeparator = lockView.findViewById(R.id.Lock_tvSeparator);
        btnConfirm = lockView.findViewById(R.id.Lock_confirm);

        // Every box reports to this same fragment, so progress is tracked only through
        // passwordBuilder.
        for (int i = 0; i < passwordInputs.length; i++) {
            passwordInputs[i].addTextChangedListener(this);
            passwordInputs[i].setOnKeyListener(this);
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.TaskDialogStyle);
        dialog.setContentView(lockView);
        Window window = dialog.getWindow();
        // Wraps the window to its content instead of the size given by the dialog theme.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Returning true for the back key stops the dialog's default back handling, so back never
        // just dismisses the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key closes the whole host activity
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 when the coupon field is empty or not a number, because the parse
                // failure is only logged.
                int amount = 0;
                // Outside live mode the button buys entry with the coupon instead of checking a
                // password, behind an AlertDialog confirmation.
                if (!isLive) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setMessage(getString(R.string.confirm_buy_lock_room, couponAmount))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.pay_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // dismiss() closes this DialogFragment before the listener is
                                    // told; on this path the password argument is the literal "0".
                                    dismiss();

                                    if (listener != null) {
                                        listener.onPasswordSubmitted("0", couponAmount);
                                    }
                                }
                            });
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Live mode needs all four digits; e.g. with three typed the length is 3,
                    // which is less than 4, so a toast is shown and nothing is submitted.
                    if (passwordBuilder == null || passwordBuilder.length() < passwordInputs.length) {
                        ToastUtil.showToast(getString(R.string.input_password));
                        return;
                    }
                    try {
                        amount = Integer.parseInt(etCoupon.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissal waits 500 ms while the listener is called right away, so the
                    // listener runs while the dialog is still showing.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dismiss();
                        }
                    }, 500);

                    if (listener != null) {
                        listener.onPasswordSubmitted(passwordBuilder.toString(), amount);
                    }
                }
            }
        });
        // Clears any error shown on the coupon field as soon as it gains focus.
        etCoupon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etCoupon.setError(null, null);
                }
            }
        });

        // The arguments must be read before the mode-dependent visibility below; without them
        // isLive stays false.
        Bundle args = getArguments();
        if (args != null) {
            isLive = args.getBoolean("is_live");
        }
        if (isLive) {
            tvCouponTip.setVisibility(View.GONE);
            etCoupon.setVisibility(View.VISIBLE);
            tvSeparator.setText(getString(R.string.than));
            tvSeparator.setVisibility(View.VISIBLE);
        } else {
            // Hides every coupon control here; setCouponAmount below shows the separator, tip and
            // button again when the price is positive and overwrites the tip text set on the next
            // lines.
            etCoupon.setVisibility(View.GONE);
            tvCouponTip.setVisibility(View.GONE);
            tvSeparator.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
            tvCouponTip.setText(getString(R.string.coupon_unlock_room));
            tvSeparator.setText(getString(R.string.or));
        }
        // Runs after the views are found, since setCouponAmount updates them; a missing
        // "roomCoupon" key yields 0.
        if (args != null) {
            int big = args.getInt("roomCoupon");
            setCouponAmount(big);
        }
        // onShown fires while the dialog is still being built, before the framework displays it.
        if (listener != null) {
            listener.onShown();
        }
        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int befroe, int count) {

    }

    /**
     * A non-empty text appends that box's character and an empty text, set by onKey, removes the
     * last one. E.g. at length 2, box 1 is masked and disabled while box 2 is enabled and focused.
     * At length 4 the last box is masked and the flow branches on isLive.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Empty text means the last digit was cleared
        if (TextUtils.isEmpty(s)) {
            passwordBuilder.delete(passwordBuilder.length() - 1, passwordBuilder.length());
        } else {
            passwordBuilder.append(s.toString());
        }

        // Equals the index of the next box to fill; e.g. 1 means box 0 is done and box 1 takes
        // focus.
        int currentVisibleIndex = passwordBuilder.length();
        if (currentVisibleIndex > 0 && currentVisibleIndex < 4) {
            passwordInputs[currentVisibleIndex - 1].setCompoundDrawablesWithIntrinsicBounds(null,
                    getActivity().getResources().getDrawable(R.drawable.lock_passmask), null,
                    getActivity().getResources().getDrawable(R.drawable.lock_underline));
            passwordInputs[currentVisibleIndex].setEnabled(true);
            passwordInputs[currentVisibleIndex].requestFocus();
            passwordInputs[currentVisibleIndex - 1].setEnabled(false);
            // The coupon field stays locked until the password is complete.
            etCoupon.setEnabled(false);
        } else if (currentVisibleIndex == 4) {
            passwordInputs[currentVisibleIndex - 1].setCompoundDrawablesWithIntrinsicBounds(null,
                    getActivity().getResources().getDrawable(R.drawable.lock_passmask), null,
                    getActivity().getResources().getDrawable(R.drawable.lock_underline));
            passwordInputs[currentVisibleIndex - 1].setEnabled(false);
            // Outside live mode the fourth digit submits at once with an amount of 0, and the
            // dialog closes 500 ms later.
            if (!isLive) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 500);

                if (listener != null) {
                    listener.onPasswordSubmitted(passwordBuilder.toString(), 0);
                }
            } else {
                // In live mode the coupon field is unlocked, focused and given the soft keyboard
                // so the amount can be typed next.
                etCoupon.setEnabled(true);
                etCoupon.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etCoupon, 0);
            }
        }
    }

    /**
     * Acts only on DEL key-up for lengths 1 to 3. E.g. at length 2, box 1 is unmasked, cleared,
     * enabled and focused, and box 2 is disabled. Clearing the text runs afterTextChanged, which
     * shortens passwordBuilder to 1. Returning false lets the EditText handle the key as well.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int currentVisibleIndex = passwordBuilder.length();
                if (currentVisibleIndex > 0 && currentVisibleIndex < 4) {
                    passwordInputs[currentVisibleIndex - 1].setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            getActivity().getResources().getDrawable(R.drawable.lock_underline));
                    passwordInputs[currentVisibleIndex - 1].setText("");
                    passwordInputs[currentVisibleIndex - 1].setEnabled(true);
                    passwordInputs[currentVisibleIndex - 1].requestFocus();
                    passwordInputs[currentVisibleIndex].setEnabled(false);
                    etCoupon.setEnabled(false);
                }
            }
        }
        return false;
    }

    /**
     * Must run only after onCreateDialog has found the views. A positive amount reveals the
     * separator, tip and confirm button, while 0 or less leaves their visibility as it is. The tip
     * text is always rewritten; e.g. 50 is passed to coupon_unlock_room as "50".
     */
    public void setCouponAmount(int couponAmount) {
        this.couponAmount = couponAmount;
        if (couponAmount > 0) {
            tvSeparator.setVisibility(View.VISIBLE);
            tvCouponTip.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.VISIBLE);
        }
        tvCouponTip.setText(getString(R.string.coupon_unlock_room, String.valueOf(couponAmount)));
    }

    /**
     * Forwards each dismissal, including the delayed ones after submission, to the listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Must be set before the dialog is created, or onShown is never delivered.
     */
    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host: the password with its coupon amount, and the dialog's show and
     * dismiss events.
     */
    public interface OnPasswordListener {
        void onPasswordSubmitted(String password, int amount);

        void onShown();

        void onDismissed();
    }
}
