/*
 * Registers a new app account: it validates the form, posts a signed request and, when the server
 * accepts it, returns the new name and password to the calling screen as the activity result.
 * attemptRegister runs its checks in a fixed order, shows a WaitDialog, hashes the password with
 * MD5, and signs the name, hashed password, timestamp and a fixed string. The response is a
 * pipe-separated string whose first field decides between finishing with RESULT_OK and showing the
 * second field in an alert. The back button finishes with RESULT_CANCELED.
 */
package com.zalveren.miaolive.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.ApiRequest;
import com.app.http.JsonCallback;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.fragment.WaitDialog;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

public class RegisterMLiveActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.RegisterMLive_rlTitleLayout)
    RelativeLayout rlTitleLayout;
    @BindView(R.id.RegisterMLive_etUserName)
    EditText etUserName;
    @BindView(R.id.RegisterMLive_etPassword)
    EditText etPassword;
    @BindView(R.id.RegisterMLive_etSecondPassword)
    EditText etSecondPassword;
    @BindView(R.id.RegisterMLive_etEmail)
    EditText etEmail;

    /**
     * Created once in onCreate and shown while the register request is running; dismissLoading
     * hides it.
     */
    private WaitDialog loadingDialog;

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
        setContentView(R.layout.activity_mlive_register);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DeviceUtils.setStatusBarColor(this, R.color.white);
            DeviceUtils.setLightStatusBar(this);
        }

        loadingDialog = new WaitDialog();
        loadingDialog.setTip("Loading...");
    }

    @Override
    public void initContent() {

    }

    @Override
    @OnClick({R.id.RegisterMLive_ivBack, R.id.RegisterMLive_tvGoRegister})
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.RegisterMLive_ivBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.RegisterMLive_tvGoRegister:
                attemptRegister();
                break;
        }
    }

    /**
     * Each check toasts and returns on failure, so only the first broken rule is reported: empty
     * name, name format, empty password, empty confirmation, mismatch, password format, empty
     * email, email format.
     */
    private void attemptRegister() {
        String username = etUserName.getText().toString();

        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(getResources().getString(R.string.user_name_empty));
            return;
        }

        if (TextUtil.isValidUsername(username) == false) {
            ToastUtil.showToast(getResources().getString(R.string.register_user_name_incorrect));
            return;
        }

        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getResources().getString(R.string.password_empty));
            return;
        }

        String secondPassword = etSecondPassword.getText().toString();
        if (TextUtils.isEmpty(secondPassword)) {
            ToastUtil.showToast(getResources().getString(R.string.password_empty));
            return;
        }

        // Matching is checked before the format, so a mismatched pair is reported even when one
        // side is badly formed.
        if (password.equals(secondPassword) == false) {
            ToastUtil.showToast(getResources().getString(R.string.password_not_match));
            return;
        }

        if (TextUtil.isValidAlnumCode(password) == false) {
            ToastUtil.showToast(getResources().getString(R.string.register_password_incorrect));
            return;
        }

        String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(getResources().getString(R.string.email_empty));
            return;
        }

        if (TextUtil.isValidEmail(email) == false) {
            ToastUtil.showToast(getResources().getString(R.string.register_email_incorrect));
            return;
        }

        loadingDialog.show(getSupportFragmentManager());

        // Seconds, not milliseconds: 12345678 ms becomes 12345, and this same value goes into both
        // the signature and the ts parameter.
        long ts = System.currentTimeMillis() / 1000;
        String customerPassword = Md5Util.md5(password);
        // The signature joins the lowercased username, the hashed password and ts with "|", so
        // "Bob" gives "bob|<hash>|12345|" followed by the fixed string; the username parameter
        // itself is sent as typed.
        String sign = Md5Util.md5(username.toLowerCase() + "|" + customerPassword + "|" + ts + "|" + "SIGN_SALT_PLACEHOLDER");
        ApiRequest request = new ApiRequest(ApiUrls.getInstance().getRegisterUrl());
        request.putParam("username", username);
        request.putParam("password", customerPassword);
        // Hashed separately from the confirmation text; since the two matched above, it equals the
        // password value.
        request.putParam("password2", Md5Util.md5(secondPassword));
        request.putParam("email", email);
        request.putParam("ts", String.valueOf(ts));
        request.putParam("platform", "Android");
        request.putParam("sign", sign);

        HttpUtil.postJson(request, new JsonCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                if (statusCode == 200) {
                    // split takes a regex, so the pipe is escaped; a body like "E1|Name taken"
                    // gives two fields, and a body with one field shows nothing.
                    String[] params = result.split("\\|");
                    if (params.length > 1) {
                        // "000" in the first field means the account was created
                        if ("000".equals(params[0])) {
                            ToastUtil.showToast("Register Success!");

                            Intent intent = new Intent(RegisterMLiveActivity.this, LoginMLiveActivity.class);
                            // Returns the plain, unhashed password, which LoginMLiveActivity
                            // passes on as its own result.
                            intent.putExtra("userName", username);
                            intent.putExtra("password", password);
                            setResult(RESULT_OK, intent);

                            // Finishing before dismissLoading runs is fine, because
                            // dismissAllowingStateLoss does not throw once the activity state has
                            // been saved.
                            finish();
                        } else {
                            new AlertDialog.Builder(RegisterMLiveActivity.this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                                    .setMessage(params[1])
                                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                }
                // Reached for every response this callback receives, including non-200 codes and
                // one-field bodies, which close the dialog without any message.
                dismissLoading();
            }
        });
    }

    private void dismissLoading() {
        // Checks isShowing first, so a dialog that was never shown or is already closed is left
        // alone.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }
}
