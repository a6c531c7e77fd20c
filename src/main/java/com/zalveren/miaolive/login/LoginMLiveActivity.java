/*
 * Collects a username and password for the app's own account and hands them back to the calling
 * activity as an activity result, without contacting a server itself. setupViews prefills the form
 * from SharedPrefs, decrypting a saved password, and keeps the login button enabled only while
 * both fields hold text. The login button validates and returns the credentials plus the
 * remember-password choice. The register link opens RegisterMLiveActivity and, when that returns
 * credentials, passes them straight back the same way, while back cancels with RESULT_CANCELED.
 */
package com.zalveren.miaolive.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.crypto.DesCipher;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

public class LoginMLiveActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.LoginMLive_rlTitleLayout)
    RelativeLayout rlTitleLayout;
    @BindView(R.id.LoginMLive_etUserName)
    EditText etUserName;
    @BindView(R.id.LoginMLive_etPassword)
    EditText etPassword;
    @BindView(R.id.LoginMLive_ivViewPassword)
    ImageView ivViewPassword;
    @BindView(R.id.LoginMLive_cbRememberPassword)
    CheckBox cbRememberPassword;
    @BindView(R.id.LoginMLive_tvGoLogin)
    TextView tvGoLogin;
    /**
     * Mirrors the checkbox and is returned as isRememberPassword; it starts true only when a saved
     * password was restored.
     */
    private boolean rememberPassword = false;
    /**
     * Flipped by each tap on the eye icon; its value picks both the input type and the icon.
     */
    private boolean passwordVisible = false;
    /**
     * Request code for the register screen; as a final int set from a constant it can serve as a
     * case label in onActivityResult.
     */
    private final int registerRequestCode = 1002;

    @Override
    public boolean useToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mlive_login);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DeviceUtils.setStatusBarColor(this, R.color.white);
            DeviceUtils.setLightStatusBar(this);
        }

        setupViews();
    }

    private void setupViews() {
        // Nothing is prefilled, and the remember checkbox keeps its layout state, unless a
        // non-empty account name was saved.
        String username = SharedPrefs.getString(this, "mliveAccountName", null);
        if (!TextUtils.isEmpty(username)) {
            etUserName.setText(username);

            String password = SharedPrefs.getString(this, "mliveAccountPassword", null);
            // The saved password is read only when a name exists; a missing or empty value leaves
            // the box unchecked.
            if ((password != null) && ("".equals(password) == false)) {
                password = DesCipher.decrypt("YOUR_KEY", password);
                etPassword.setText(password);
                cbRememberPassword.setChecked(true);
                rememberPassword = true;

                // The text watchers are attached only after this block, so the setText calls above
                // do not update the button, which is why it is enabled here by hand.
                tvGoLogin.setEnabled(true);
            } else {
                cbRememberPassword.setChecked(false);
            }
        }

        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit of either field, so clearing one field disables the
                // button again.
                tvGoLogin.setEnabled(isInputFilled());
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvGoLogin.setEnabled(isInputFilled());
            }
        });

        cbRememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberPassword = isChecked;
            }
        });
    }

    private boolean isInputFilled() {
        String username = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        // Compares with the empty string only, so a field holding just spaces still counts as
        // filled.
        return (("".equals(username) == false) && ("".equals(password) == false));
    }

    @Override
    public void initContent() {

    }

    @Override
    @OnClick({R.id.LoginMLive_ivViewPassword, R.id.LoginMLive_tvGoLogin, R.id.LoginMLive_ivBack,
            R.id.LoginMLive_tvRegister})
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.LoginMLive_tvRegister:
                Intent intent = new Intent(this, RegisterMLiveActivity.class);
                // The outcome comes back in onActivityResult under registerRequestCode.
                startActivityForResult(intent, registerRequestCode);
                break;
            case R.id.LoginMLive_ivBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.LoginMLive_ivViewPassword:
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    // The text class combined with the visible-password variation shows the
                    // characters; the plain password variation masks them again.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                ivViewPassword.setImageResource(passwordVisible ? R.drawable.login_view_password : R.drawable.login_view_password_hide);
                break;
            case R.id.LoginMLive_tvGoLogin:
                attemptLogin();
                break;
        }
    }

    private void attemptLogin() {
        String username = etUserName.getText().toString();

        // Checks the username, then the password, and stops at the first empty one with a toast,
        // so no result is set.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, getResources().getString(R.string.user_name_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        finishWithCredentials(username, password);
    }

    private void finishWithCredentials(String username, String password) {
        // Returns the entered credentials to LoginActivity as the result.
        Intent intent = new Intent(this, LoginActivity.class);
        // The caller reads these extras; the password goes back as typed, not hashed.
        intent.putExtra("userName", username);
        intent.putExtra("password", password);
        intent.putExtra("isRememberPassword", rememberPassword);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case registerRequestCode:
            // A cancelled register screen, or an OK result without data, only shows a toast and
            // keeps this screen open. On success the registered name and plain password are passed
            // back unchanged, and rememberPassword keeps its current value.
            if (resultCode == RESULT_OK && data != null) {
                String userName = data.getStringExtra("userName");
                String password = data.getStringExtra("password");
                finishWithCredentials(userName, password);
            } else {
                ToastUtil.showToast("Register canceled");
            }
            break;
        }
    }
}
