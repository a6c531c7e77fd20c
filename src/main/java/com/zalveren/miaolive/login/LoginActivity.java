/*
 * Drives sign-in for the login screen. A tap on a provider icon picks a LoginType and either
 * builds the matching LoginPlatform handler or opens the account screen; handlers report back
 * through the LoginCallback methods. Every route ends in doLogin, which posts a checksummed
 * request to a URL that fetchLoginConfig may have stored in ApiUrls. A success code leads to
 * loginWithToken, which exchanges the returned user id and key for a Token and hands it to
 * LoginManager. The screen moves to HomeActivity only when an ExtendedSession event arrives on the
 * EventBus, so loginType, loginHandler and the Google flags must stay valid between the tap and
 * onActivityResult or onStart, which switch on them.
 */
package com.zalveren.miaolive.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.http.JsonCallback;
import com.app.http.StringCallback;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.crypto.DesCipher;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.model.Token;
import com.zalveren.miaolive.model.event.EventOpenBindFacebook;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.net.SocketPackets;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.ui.fragment.WaitDialog;
import com.zalveren.miaolive.ui.view.MatchVideoView;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.StatsReporter;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.util.VideoPlayerUtils;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginCallback {
    @BindView(R.id.Login_ivFacebook)
    ImageView ivLoginFacebook;
    @BindView(R.id.Login_ivGoogle)
    ImageView ivLoginGoogle;
    @BindView(R.id.Login_ivTwitter)
    ImageView ivLoginTwitter;
    @BindView(R.id.Login_ivMLive)
    ImageView ivLoginMLive;
    @BindView(R.id.Login_ivWeChat)
    ImageView ivLoginWeChat;
    @BindView(R.id.Login_facebookLoginBtn)
    LoginButton btnFacebookLogin;
    @BindView(R.id.Login_tvAgreement)
    TextView tvAgreement;
    @BindView(R.id.Login_flFragmentContainer)
    FrameLayout flFragmentContainer;
    @BindView(R.id.Login_videoView)
    MatchVideoView videoView;
    /**
     * Request code for the account screen; onActivityResult accepts that result only when
     * requestCode matches this, the result is RESULT_OK and data is present.
     */
    private final int REQUEST_MLIVE_LOGIN = 1001;
    private WaitDialog loadingDialog;
    private int googlePlayStatus;
    private String videoUri;
    /**
     * Handler for the current provider, rebuilt by initLoginHandler on platform taps and null when
     * Google Play services are unavailable. onActivityResult and onStart cast it to the class
     * implied by loginType, so the two must stay in step.
     */
    private LoginPlatform loginHandler;
    /**
     * Set on every tap before any handler or result callback runs; onActivityResult routes results
     * by this value.
     */
    private int loginType;
    /**
     * Taken from the account screen's result and checked when the login response arrives, to
     * decide whether the password is stored.
     */
    private boolean rememberPassword = false;
    /**
     * True only right after a tap on the Google icon; onStart then tries the stored Google account
     * and clears it.
     */
    private boolean googleSignInPending = false;
    /**
     * Set by onStart after that attempt; lets one cancelled Google result fall back to the stored
     * account instead of reporting cancel.
     */
    private boolean googleSignedIn = false;
    /**
     * Remembers that onPause hid the wait dialog so onResume can show it again.
     */
    private boolean dialogWasShowing = false;
    /**
     * Starts true and keeps its last value whenever a tap does not set it; passed to
     * AppHolder.setConfigured after every tap.
     */
    private boolean loginButtonEnabled = true;
    /**
     * Per-provider status codes read by onClick; while null, every provider goes straight to its
     * SDK login.
     */
    private LoginStatus loginStatus;
    /**
     * Reset on each tap; when true, a successful login of any type but LoginType.ONE posts a
     * sticky EventOpenBindFacebook.
     */
    private boolean bindFacebookAfterLogin = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The window style is applied before super.onCreate, and only on Android M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarStyle(getWindow());
            DeviceUtils.setLightStatusBar(this);
        }
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so onEvent can receive the session event
        // that leads to HomeActivity.
        EventBus.getDefault().register(this);


        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();

        // Builds an android.resource URI from the package name and the raw resource id; onResume
        // plays it on a loop.
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.mliv_vide_login;
        // Both requests run in the background; a login tapped before fetchLoginConfig answers uses
        // whatever URLs ApiUrls already holds.
        checkLoginStatus();
        fetchLoginConfig();

        // init loading dialog
        loadingDialog = new WaitDialog();
        loadingDialog.setTip("Loading...");

        // init agreement label
        String strSign = getString(R.string.login_agree_sign);
        SpannableString signSpan = new SpannableString(strSign);
        // The span covers the whole string, so a tap anywhere on the label opens the agreement
        // page.
        signSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Navigator.openWebPage(LoginActivity.this, "web_ad", "User Agreement", "http://login.app-host.example/about/UserAgreeMent/");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline.
                ds.setUnderlineText(false);

            }
        }, 0, strSign.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(signSpan);
        // LinkMovementMethod is what lets a ClickableSpan inside a TextView receive taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_agree), null, null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after a Google tap: the handler built by that tap is cast to GoogleLoginImpl, tries
        // a silent sign-in and is fed the account last stored by Google Sign-In, which may be
        // null. Setting googleSignedIn lets onActivityResult retry this once if the interactive
        // sign-in comes back cancelled.
        if (googleSignInPending && loginHandler != null) {
            GoogleLoginImpl googleLogin = (GoogleLoginImpl) loginHandler;
            googleLogin.silentSignIn();
            googleLogin.handleSignInResult(GoogleSignIn.getLastSignedInAccount(LoginActivity.this));
            googleSignedIn = true;
            googleSignInPending = false;
        }
    }

    @Override
    public boolean useToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void initContent() {
    }

    /**
     * Requests the login status of the platforms; the response is not used.
     */
    private void checkLoginStatus() {
        ApiRequest request = new ApiRequest("https://backen.app-status.example/status_login");
        HttpUtil.postForm(request, new StringCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String body) {
            }
        });
    }

    /**
     * Builds the handler for loginType and attaches this activity as its callback. Types without a
     * case, such as LoginType.ONE, leave the previous handler in place.
     */
    private void initLoginHandler() {
        switch (loginType) {
            case LoginType.WEIXIN:
                loginHandler = new WeChatLogin(this);
                break;
            case LoginType.FACEBOOK:
                loginHandler = new FacebookLoginImpl(this);
                List<String> permissionNeeds = new ArrayList<>();
                permissionNeeds.add("email");
                permissionNeeds.add("public_profile");
                // The hidden Facebook LoginButton requests these read permissions when onClick
                // triggers it.
                btnFacebookLogin.setReadPermissions(permissionNeeds);
                break;
            case LoginType.GOOGLE_PLUS:
                googlePlayStatus = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(this);
                // Google sign-in needs Play services; any other status clears the handler and
                // shows a hint, and every caller skips login when the handler is null.
                if (googlePlayStatus == ConnectionResult.SUCCESS) {
                    loginHandler = new GoogleLoginImpl(this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            ToastUtil.showToast("google connection failed");
                        }
                    });
                } else {
                    loginHandler = null;
                    ToastUtil.showToast(getString(R.string.pleaseCheckGoogleInstall));
                }
                break;
            case LoginType.TWITTER:
                loginHandler = new TwitterLogin(this);
                break;
            case LoginType.LINE:
                loginHandler = new LineLoginManager(this);
                break;
        }

        if (loginHandler != null) {
            loginHandler.setCallback(this);
        }
    }

    /**
     * Stores the per-provider login URLs from the server in the ApiUrls singleton, which doLogin
     * reads by type. An empty body, or one JsonUtils cannot turn into LoginConfig, leaves the
     * earlier URLs unchanged.
     */
    private void fetchLoginConfig() {
        ApiRequest request = new ApiRequest("https://backback.app-host.example/app/service/services/sdk_login.php");
        request.putParam("os", "android");
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String body) {
                if (!"".equals(body)) {
                    LoginConfig loginConfig = JsonUtils.fromJsonOrNull(body, LoginConfig.class);
                    if (loginConfig != null) {
                        ApiUrls.getInstance().setI1Url(loginConfig.getI1Url());
                        ApiUrls.getInstance().setFbUrl(loginConfig.getFbUrl());
                        ApiUrls.getInstance().setTwUrl(loginConfig.getTwUrl());
                        ApiUrls.getInstance().setGpUrl(loginConfig.getGpUrl());
                        ApiUrls.getInstance().setRegisterUrl(loginConfig.getRegisterUrl());
                        ApiUrls.getInstance().setLineUrl(loginConfig.getLineUrl());
                    }
                }
            }
        });
    }

    /**
     * With loginStatus set, each provider branch applies one rule: a status other than 2 asks for
     * Facebook binding after login, and a status of 0 skips the SDK and calls doLogin with a short
     * fixed code as account name and empty password and token. Status 0 gives binding true and
     * enabled false, so doLogin runs; status 1 gives both true; status 2 gives binding false and
     * an SDK login.
     */
    @OnClick({R.id.Login_ivFacebook, R.id.Login_ivGoogle, R.id.Login_ivTwitter, R.id.Login_ivMLive,
            R.id.Login_ivWeChat, R.id.Login_ivLine})
    @Override
    public void onClick(View v) {
        // Reset first so a flag from an earlier tap cannot carry into this attempt.
        bindFacebookAfterLogin = false;
        // Only a Google tap arms the onStart sign-in path; any other tap disarms it.
        googleSignInPending = v.getId() == R.id.Login_ivGoogle;
        switch (v.getId()) {
            case R.id.Login_ivWeChat:
                loginType = LoginType.WEIXIN;
                if (loginStatus == null) {
                    startPlatformLogin();
                } else {
                    bindFacebookAfterLogin = loginStatus.getWeChatStatus() != 2;
                    loginButtonEnabled = loginStatus.getWeChatStatus() != 0;
                    if (loginButtonEnabled) {
                        startPlatformLogin();
                    } else {
                        doLogin(loginType, "wx", "", "");
                    }
                }
                break;
            case R.id.Login_ivFacebook:
                loginType = LoginType.FACEBOOK;
                if (loginStatus == null) {
                    initLoginHandler();
                    // Facebook runs through the SDK button: the handler is prepared, then
                    // performClick on the hidden LoginButton starts the SDK flow, whose result
                    // arrives in onActivityResult.
                    if (loginHandler != null) {
                        loginHandler.login();
                        loginHandler.onDestroy();
                        btnFacebookLogin.performClick();
                    }
                } else {
                    bindFacebookAfterLogin = loginStatus.getFacebookStatus() != 2;
                    loginButtonEnabled = loginStatus.getFacebookStatus() != 0;
                    if (loginButtonEnabled) {
                        initLoginHandler();
                        if (loginHandler != null) {
                            loginHandler.login();
                            loginHandler.onDestroy();
                            btnFacebookLogin.performClick();
                        }
                    } else {
                        doLogin(loginType, "fb", "", "");
                    }
                }
                break;
            case R.id.Login_ivTwitter:
                loginType = LoginType.TWITTER;
                if (loginStatus == null) {
                    startPlatformLogin();
                } else {
                    bindFacebookAfterLogin = loginStatus.getTwitterStatus() != 2;
                    loginButtonEnabled = loginStatus.getTwitterStatus() != 0;
                    if (loginButtonEnabled) {
                        startPlatformLogin();
                    } else {
                        doLogin(loginType, "tw", "", "");
                    }
                }

                break;
            case R.id.Login_ivGoogle:
                loginType = LoginType.GOOGLE_PLUS;
                if (loginStatus == null) {
                    startPlatformLogin();
                } else {
                    bindFacebookAfterLogin = loginStatus.getGoogleStatus() != 2;
                    loginButtonEnabled = loginStatus.getGoogleStatus() != 0;
                    if (loginButtonEnabled) {
                        startPlatformLogin();
                    } else {
                        doLogin(loginType, "gg", "", "");
                    }
                }
                break;
            case R.id.Login_ivLine:
                // LINE is offered only when its app package is installed; otherwise loginType
                // keeps its earlier value and only a toast is shown.
                boolean isLineInstalled = LineLoginManager.isAppInstalled(this, "jp.naver.line.android");
                if (isLineInstalled) {
                    loginType = LoginType.LINE;
                    if (loginStatus == null) {
                        startPlatformLogin();
                    } else {
                        bindFacebookAfterLogin = loginStatus.getLineStatus() != 2;
                        loginButtonEnabled = loginStatus.getLineStatus() != 0;
                        if (loginButtonEnabled) {
                            startPlatformLogin();
                        } else {
                            doLogin(loginType, "line", "", "");
                        }
                    }
                } else {
                    ToastUtil.showToast(R.string.not_line);
                }
                break;
            case R.id.Login_ivMLive:
                loginType = LoginType.ONE;
                openMLiveLogin();
                break;
            default:
                break;
        }
        // Runs after every branch; when loginStatus is null or the tap was on the account icon,
        // the value passed is whatever an earlier tap left.
        AppHolder.getInstance().setConfigured(loginButtonEnabled);
    }

    /**
     * Used by every provider except Facebook and the account screen. login() reports success as a
     * boolean; only a false WeChat result is shown, as a toast.
     */
    private void startPlatformLogin() {
        initLoginHandler();
        if (loginHandler != null) {
            loginHandler.onDestroy();
            boolean loginResult = loginHandler.login();
            if (loginType == LoginType.WEIXIN && !loginResult) {
                ToastUtil.showToast(R.string.register_weixin_fail);
            }
        }
    }


    /**
     * Opens the MLive account login screen
     */
    private void openMLiveLogin() {
        Intent intent = new Intent(this, LoginMLiveActivity.class);
        startActivityForResult(intent, REQUEST_MLIVE_LOGIN);
    }

    private FragmentManager fragmentManager;


    /**
     * The isShowing checks let lifecycle methods and callbacks call show and dismiss repeatedly
     * without stacking dialogs.
     */
    private void showWaitDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show(getSupportFragmentManager());
        }
    }

    private void dismissWaitDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
            // state, as can happen when a network callback finishes late.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the background video on each resume; onStop pauses it and onDestroy stops and
        // releases it.
        VideoPlayerUtils.play(videoView, videoUri, true);
        if (loadingDialog != null && dialogWasShowing) {
            showWaitDialog();
            dialogWasShowing = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is hidden while paused and the fact recorded, so onResume restores it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            dismissWaitDialog();
            dialogWasShowing = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoPlayerUtils.pause(videoView);
    }

    @Override
    protected void onDestroy() {
        VideoPlayerUtils.stop(videoView);
        VideoPlayerUtils.release(videoView);
        dismissWaitDialog();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Results are routed by loginType rather than requestCode, so the type set by the last tap
     * decides which handler sees them. A resultCode of 0 is RESULT_CANCELED and shows a cancel
     * toast, except for a Google result after onStart has already tried the stored account.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (loginType) {
            case LoginType.FACEBOOK:
                if (resultCode == 0) {
                    ToastUtil.showToast("Login Canceled");
                    return;
                }
                if (loginHandler == null) {
                    return;
                }
                FacebookLoginImpl fbLogin = (FacebookLoginImpl) loginHandler;
                fbLogin.handleActivityResult(requestCode, resultCode, data);
                break;
            case LoginType.TWITTER:
                // Only request code 140 is taken as the Twitter result; anything else is ignored.
                if (loginHandler == null || requestCode != 140) {
                    return;
                }
                if (resultCode == 0) {
                    ToastUtil.showToast("Login Canceled");
                    return;
                }
                TwitterLogin twitterLoginImpl = (TwitterLogin) loginHandler;
                twitterLoginImpl.onActivityResult(requestCode, resultCode, data);
                break;
            case LoginType.GOOGLE_PLUS:
                if (loginHandler != null) {
                    GoogleLoginImpl googleLoginImpl = (GoogleLoginImpl) loginHandler;
                    if (resultCode == 0) {
                        // A Google result cancelled after the onStart attempt re-reads the stored
                        // account once and tries silent sign-in if there is none; clearing
                        // googleSignedIn makes a second cancel show the toast.
                        if (googleSignedIn) {
                            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(LoginActivity.this);
                            googleLoginImpl.handleSignInResult(account);
                            if (null == account) {
                                googleLoginImpl.silentSignIn();
                            }
                            googleSignedIn = false;
                            return;
                        }
                        ToastUtil.showToast("Login Canceled");
                        return;
                    }
                    // Only the request code the Google handler used is accepted; the account task
                    // is then read from the returned intent.
                    if (googleLoginImpl == null || requestCode != googleLoginImpl.requestCode) {
                        return;
                    }
                    googleLoginImpl.handleSignInTask(GoogleSignIn.getSignedInAccountFromIntent(data));
                }
                break;
            case LoginType.ONE:
                // The account screen returns userName, password and isRememberPassword extras; the
                // password is passed as typed and doLogin hashes it.
                if (requestCode == REQUEST_MLIVE_LOGIN && resultCode == RESULT_OK && data != null) {
                    String acc = data.getStringExtra("userName");
                    String pwd = data.getStringExtra("password");
                    rememberPassword = data.getBooleanExtra("isRememberPassword", false);
                    doLogin(LoginType.ONE, acc, pwd, "");
                } else {
                    ToastUtil.showToast("Login Canceled");
                }
                break;
            case LoginType.LINE:
                if (loginHandler != null && (loginHandler instanceof LineLoginManager)) {
                    LineLoginManager lineManager = (LineLoginManager) loginHandler;
                    lineManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Common end point for every route: posts to ApiUrls.getUrl(type) the account name, the MD5 of
     * the password, the caller's token, a checksum, the time in seconds and device details. The
     * wait dialog opens here and closes on any failure; on success it stays open through
     * loginWithToken.
     */
    private void doLogin(int type, String accountName, String pwd, final String token) {
        showWaitDialog();

        String loginUrl = ApiUrls.getInstance().getUrl(type);
        // Example: accountName "abc" at ts 1000 gives chksum md5("abc1000"); ts is sent as its own
        // parameter too.
        final long ts = System.currentTimeMillis() / 1000;
        String chk = Md5Util.md5(accountName + ts);

        if (type == LoginType.WEIXIN) {
            // checksum for wechat looks different: md5(acc_name +'_wechat')
            chk = Md5Util.md5(accountName + "_wechat");
        }

        ApiRequest request = new ApiRequest(loginUrl);
        request.putParam("acc_name", accountName);
        request.putParam("token", token);
        // Every route hashes this value, including the empty password used when onClick skips the
        // SDK.
        request.putParam("password", Md5Util.md5(pwd));
        request.putParam("account_type", type);
        request.putParam("platform", "Android");
        request.putParam("chksum", chk);
        request.putParam("ts", String.valueOf(ts));
        request.putParam("imei", DeviceUtils.getDeviceUuid(this));
        request.putParam("model", DeviceUtils.getDeviceModelName());
        request.putParam("os", Build.VERSION.RELEASE);

        HttpUtil.postJson(request, new JsonCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    // Only code 1101 counts as success; any other code shows the server's message
                    // and ends the attempt.
                    if ("1101".equals(object.optString("code"))) {
                        // MLive account: remember the account name and, if asked, the password
                        if (LoginType.ONE == type) {
                            SharedPrefs.putString(LoginActivity.this, "mliveAccountName", accountName);
                            if (rememberPassword) {
                                // Stored encrypted with DesCipher, never as typed, and only when
                                // the account screen asked to remember it.
                                String encryptPassword = DesCipher.encrypt("YOUR_KEY", pwd);
                                SharedPrefs.putString(LoginActivity.this, "mliveAccountPassword", encryptPassword);
                            }
                        }
                        String userId = object.optString("userid");
                        // The server's SKey, not the token sent in the request, goes to
                        // loginWithToken; this local hides the outer token parameter.
                        String token = object.optString("SKey");
                        loginWithToken(userId, accountName, token, type);
                    } else {
                        ToastUtil.showToast(object.optString("message"));
                        dismissWaitDialog();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON ends the attempt the same way as a refused login.
                    e.printStackTrace();
                    ToastUtil.showToast("login fail");
                    dismissWaitDialog();
                }
            }

            @Override
            protected void onError(String msg, Exception e) {
                super.onError(msg, e);
                dismissWaitDialog();
            }
        });
    }

    /**
     * Second step: ApiClient checks the user id, account name and key under the name
     * LoginType.getTypeName gives for the type. Status code 100 means success; its body is parsed
     * as a Token whose idx and pwd log in through LoginManager.
     */
    private void loginWithToken(String uid, String acc, String token, final int accountType) {
        ApiClient.getInstance().checkMLiveTokenDefaultAvatar(uid, acc, token, LoginType.getTypeName(accountType), new HttpCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String body) {
                if (statusCode == 100) {
                    // every account type except MLive may bind Facebook afterwards
                    if (accountType != LoginType.ONE && bindFacebookAfterLogin) {
                        // Posted as sticky before the Token is checked, so a subscriber that
                        // registers later still receives it, even if parsing then fails.
                        EventBus.getDefault().postSticky(new EventOpenBindFacebook(accountType));
                    }
                    Token token = JsonUtils.fromJsonOrNull(body, Token.class);
                    if (token == null) {
                        ToastUtil.showToast("login fail");
                        dismissWaitDialog();
                        return;
                    }

                    if (token != null && token.getRet() == 1) {
                        // A ret of 1 is reported to StatsReporter as a registration before login
                        // continues.
                        StatsReporter.trackRegistration(token.getIdx());
                    }
                    // On this path the wait dialog stays up; the screen leaves only when onEvent
                    // sees the session event.
                    LoginManager.getInstance(LoginActivity.this).login(String.valueOf(token.getIdx()), token.getPwd(), accountType, false);

                } else {
                    ToastUtil.showToast("login fail");
                    dismissWaitDialog();
                }
            }

            @Override
            protected void onError(String msg, Exception e) {
                super.onError(msg, e);
                ToastUtil.showToast("login failed, please try again later");
                dismissWaitDialog();
            }
        });
    }

    private void goHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Any ExtendedSession posted on the default EventBus while this activity is registered opens
     * HomeActivity and finishes the login screen.
     */
    @Subscribe
    public void onEvent(SocketPackets.ExtendedSession session) {
        goHome();
    }

    /**
     * SDK handlers report here: the access token becomes the account name, the signature the
     * password that doLogin hashes, and the account id the token parameter.
     */
    @Override
    public void onLoginSuccess(String accessToken, String accountId, String siganature, int platform) {
        doLogin(platform, accessToken, siganature, accountId);
    }

    /**
     * Cancel and failure only show a toast; the wait dialog opens only in doLogin, so there is
     * nothing to close yet.
     */
    @Override
    public void onLoginCancel() {
        ToastUtil.showToast("login canceled");
    }

    @Override
    public void onLoginFailed(String message) {
        ToastUtil.showToast("login failed, please try again later");
    }
}
