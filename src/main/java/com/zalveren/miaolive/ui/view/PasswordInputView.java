/*
 * Takes a four-character code through an EditText and shows its progress as four masked digit
 * slots. The layout view_password_input must supply the input and the four slot TextViews. Each
 * text change rewrites the masks; reaching exactly four characters hides the keyboard and passes
 * the text to the listener. A tap on the display row focuses the input and opens the keyboard.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mg.com.mlive.mliveapp.R;

public class PasswordInputView extends FrameLayout implements View.OnClickListener {

    private CompletedInputListener completedListener;

    /**
     * Holds the typed text; its cursor is hidden and the four digit TextViews show a mask in its
     * place.
     */
    EditText passwordInput;
    LinearLayout showLayout;
    TextView digit1, digit2, digit3, digit4;

    private View contentView;

    public PasswordInputView(@NonNull Context context) {
        this(context, null);
    }

    public PasswordInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_password_input, this);
        passwordInput = contentView.findViewById(R.id.PasswordInput_etInput);
        showLayout = contentView.findViewById(R.id.PasswordInput_llShowLayout);
        digit1 = contentView.findViewById(R.id.PasswordInput_tvNum1);
        digit2 = contentView.findViewById(R.id.PasswordInput_tvNum2);
        digit3 = contentView.findViewById(R.id.PasswordInput_tvNum3);
        digit4 = contentView.findViewById(R.id.PasswordInput_tvNum4);

        // The click listener goes on the display row, which is how the user reaches the input.
        passwordInput.setCursorVisible(false);
        showLayout.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                updateMask(text);
            }
        });
    }

    private void updateMask(String password) {
        if (null == password) {
            return;
        }
        // All slots are cleared first, so deleting a character also removes its star. Text longer
        // than four characters matches no case and leaves all slots blank.
        digit1.setText("");
        digit2.setText("");
        digit3.setText("");
        digit4.setText("");
        switch (password.length()) {
            case 1:
                digit1.setText("*");
                break;
            case 2:
                digit1.setText("*");
                digit2.setText("*");
                break;
            case 3:
                digit1.setText("*");
                digit2.setText("*");
                digit3.setText("*");
                break;
            case 4:
                digit1.setText("*");
                digit2.setText("*");
                digit3.setText("*");
                digit4.setText("*");
                break;
            default:
                break;
        }

        // Fires each time the text becomes four characters, so deleting one and typing again
        // completes again.
        if (password.length() == 4) {
            hideKeyboard(passwordInput);
            if (completedListener != null) {
                completedListener.onCompleted(password);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Focus comes first because the input method opens the keyboard for a focused view.
        passwordInput.requestFocus();
        showKeyboard(passwordInput);
    }

    private void showKeyboard(EditText editText) {
        if (null == editText) {
            return;
        }
        InputMethodManager im = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT); // 显示软键盘
    }

    private void hideKeyboard(EditText editText) {
        if (null == editText) {
            return;
        }
        InputMethodManager im = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the input's window token, so it works whichever view holds focus in that
        // window.
        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setOnCompletedInputListener(CompletedInputListener listener) {
        completedListener = listener;
    }

    public interface CompletedInputListener {
        void onCompleted(String password);
    }

}
