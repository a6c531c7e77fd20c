/*
 * Runs the launch screen. It checks connectivity, starts the update check, the server-status
 * query, the config load and the socket server lookup, and then decides between the login screen
 * and the home screen. Callbacks and EventBus events drive its progress and can arrive in any
 * order, so shared flags record what has already happened: relogin marks an automatic login, flow
 * marks the session event, adLoaded and isNext record whether the ad request or the three-second
 * timer ended first, and flowState becomes 1 once the splash display is over. routeAfterSplash is
 * the single point where these paths meet, and handlePushIntent then opens home with any push
 * payload from the launch intent.
 */
package com.zalveren.miaolive.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.http.StringCallback;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.AppUpdateManager;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.TimeFormatter;
import com.zalveren.miaolive.login.LoginActivity;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.ServerInfo;
import com.zalveren.miaolive.model.SplashAd;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventCheckUpdate;
import com.zalveren.miaolive.model.event.EventFlow;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.net.SocketPackets;
import com.zalveren.miaolive.third.analytics.Analytics;
import com.zalveren.miaolive.third.permission.EasyPermission;
import com.zalveren.miaolive.ui.fragment.SplashDialogFragment;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission callback so that the phone-state request made in onCreate reports back
 * to this activity.
 */
public class SplashActivity extends BaseActivity implements EasyPermission.PermissionCallback {

    private String tag;
    /**
     * 状态机
     */
    private int flowState;
    /**
     * 3秒倒计时 延迟
     */
    private CountDownTimer countDownTimer;
    /**
     * 广告Dialog
     */
    private SplashDialogFragment splashDialog;
    /**
     * Set when the launch intent carries an isRelogin extra, whatever its value. It sends the user
     * straight to LoginActivity and skips the startup requests.
     */
    private boolean isRelogin;
    /**
     * Read from the isLogin preference in onCreate. When true, the update event starts an
     * automatic login with the last saved user.
     */
    private boolean isLoggedIn;
    /**
     * Set only once that automatic login has started. routeAfterSplash then waits for the session
     * event instead of opening LoginActivity.
     */
    private boolean relogin;
    /**
     * True between onSaveInstanceState and onRestart. While it is set, the ad dialog is not shown,
     * because committing a fragment after state is saved throws IllegalStateException.
     */
    private boolean isFlow;
    /**
     * Set by either ad response callback. The timer routes on its own only while this is still
     * false.
     */
    private boolean adLoaded;
    /**
     * Set when the ExtendedSession event arrives. With relogin, home opens only once both this
     * flag is set and flowState is 1.
     */
    private boolean flow;
    /**
     * Set when the three-second timer ends. Any ad response that arrives later is then ignored, so
     * routing is not repeated.
     */
    private boolean isNext;
    /**
     * Set after LoginActivity starts, so that onResume does not show the ad dialog again.
     */
    private boolean isPause;

    public SplashActivity() {
        tag = getClass().getSimpleName();
        flowState = -1;
        isRelogin = false;
        isLoggedIn = false;
        relogin = false;
        isFlow = false;
        adLoaded = false;
        isNext = false;
        isPause = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHolder.sFirstLaunch = false;
        super.onCreate(savedInstanceState);
        // Registered before any request starts, so the EventCheckUpdate, ExtendedSession and
        // EventFlow handlers are active from the beginning. onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_splash);
        Analytics.with(this).put("date", TimeFormatter.formatNow()).logEvent("Home_Start");

        isLoggedIn = SharedPrefs.getBoolean(this, "isLogin", false);
        if (getIntent().hasExtra("isRelogin")) {
            isRelogin = true;
        }
        // The result is discarded. The call is made for whatever setup getInstance performs with
        // this context.
        LoginManager.getInstance(this);

        ConnectivityManager manager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Without a connected network nothing else starts: only a toast is shown and the splash
        // stays open.
        if (info != null && info.isConnected()) {
            if (isRelogin) {
                // The startup requests below are skipped on this path, and this activity itself is
                // not finished.
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                // These calls are asynchronous. Their callbacks and events carry the flow forward.
                AppUpdateManager.getInstance().checkUpdate();
                checkServerStatus();
                AppConfigManager.getInstance().loadConfigs();
                connectServers();
            }
            // Requested on both connected paths. The result comes back through
            // onRequestPermissionsResult with code 102.
            EasyPermission.with(this).setRequestCode(102)
                    .setPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})
                    .setMessage(getString(R.string.phone_permission_explanation)).request();
        } else {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isFlow = true;
    }

    @Subscribe
    public void onEvent(EventCheckUpdate event) {
        if (isLoggedIn) {
            User user = AppDatabase.getInstance(this).getLastLogin();
            if (user != null) {
                String fPwd = user.getPassword();
                try {
                    // The stored password is Base64 text of AES-encrypted bytes. If decoding or
                    // decryption throws, fPwd keeps the stored value and login proceeds with it.
                    fPwd = AesCipher.getInstance().decryptToString("PLACEHOLDER_SECRET_KEY_32_BYTES!".getBytes(),
                            Base64.decode(user.getPassword(), Base64.NO_WRAP));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginManager.getInstance(this).login(String.valueOf(user.getIdx()), fPwd, user
                        .getLoginType(), false);
                // Set before the login completes, so routing now waits for the session event.
                relogin = true;
            }
        }
        loadSplashAd();
        // Ticks are ignored. Only onFinish matters, and it runs after 3000 ms.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isNext = true;
                // If the ad callback has already run, it has either routed or shown the dialog, so
                // the timer does not route a second time.
                if (!adLoaded) {
                    flowState = 1;
                    routeAfterSplash(flowState);
                }
            }
        };
        countDownTimer.start();
    }

    @Subscribe
    public void onEvent(SocketPackets.ExtendedSession event) {
        flow = true;
        routeAfterSplash(flowState);
    }

    /**
     * A status of 0 shows a non-cancelable announcement whose OK button closes this activity. Any
     * other status is ignored, as is a reply that fails to parse, including one missing the status
     * or message key.
     */
    private void checkServerStatus() {
        String url = "https://status.service.example/status/";
        ApiRequest request = new ApiRequest(url);
        HttpUtil.postForm(request, new StringCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    String message = object.getString("message");
                    if (status == 0) {
                        if (TextUtils.isEmpty(message)) {
                            message = "Server is updating, please wait...";
                        }
                        showAnnouncement(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showAnnouncement(String message) {
        new AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog)
                .setTitle(R.string.announcement)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void connectServers() {
        // The version, device id and model are handed to the socket before any server address is
        // added.
        BaseSocket.getInstance().setAppInfo(AppUtils.getAppVersion(this), DeviceUtils.getUniqueId((Context) this), Build.MODEL, false);

        String url = "https://api.service.example/Living/GetServerInfo";
        ApiRequest request = new ApiRequest(url);
        request.putParam("servertype", "0");
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String response) {
                // Only status 100 is used. Any other status shows a toast and adds no address.
                if (statusCode == 100) {
                    List<ServerInfo> serverInfoList = JsonUtils.fromJsonList(response, ServerInfo[].class);
                    // Every returned server is added. An empty list falls back to one fixed
                    // address.
                    if (serverInfoList.size() > 0) {
                        for (ServerInfo info : serverInfoList) {
                            BaseSocket.getInstance().addIP(info.getIp(), info.getPort());
                        }
                    } else {
                        // nextInt(3) yields 0, 1 or 2, so the fallback port is 7533, 7534 or 7535.
                        int rand = new Random().nextInt(3);
                        int port = 7533 + rand;
                        BaseSocket.getInstance().addIP("203.0.113.49", port);
                    }
                } else {
                    Toast.makeText(SplashActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the splash ad. Whichever callback runs sets adLoaded, and if the timer has already
     * ended (isNext), the response is dropped. Otherwise a non-empty list opens the ad dialog,
     * while an empty list, a non-100 status or an error routes at once.
     */
    private void loadSplashAd() {
        String url = "https://api.service.example/Living/GetAD";
        ApiRequest request = new ApiRequest(url);
        request.putParam("type", "2");
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int statusCode, String response) {
                adLoaded = true;
                if (isNext) {
                    return;
                }
                if (statusCode == 100) {
                    List<SplashAd> splashAdList = JsonUtils.fromJsonList(response, SplashAd[].class);
                    if (splashAdList.size() > 0) {
                        splashDialog = new SplashDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("splash_ad_list", (Serializable) splashAdList);
                        splashDialog.setArguments(bundle);

                        // When state is already saved, the dialog is kept but not shown. onResume
                        // shows it after onRestart clears isFlow.
                        if (!isFlow) {
                            // If the fragment manager still throws, the dialog stays unshown until
                            // onResume tries again.
                            try {
                                splashDialog.show(getSupportFragmentManager(), splashDialog.getClass().getSimpleName());
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        flowState = 1;
                        routeAfterSplash(flowState);
                    }
                } else {
                    flowState = 1;
                    routeAfterSplash(flowState);
                }
            }

            @Override
            protected void onError(String requestUrl, Exception e) {
                super.onError(requestUrl, e);
                adLoaded = true;
                if (isNext) {
                    return;
                }
                flowState = 1;
                routeAfterSplash(flowState);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFlow event) {
        flowState = 1;
        routeAfterSplash(flowState);
    }

    /**
     * Only state 1 acts. Example: with a saved login, the timer ends first and sets state 1, but
     * the session event has not arrived, so nothing happens. When ExtendedSession arrives, flow is
     * set and the same call opens home. Without relogin, LoginActivity opens immediately.
     */
    private void routeAfterSplash(int state) {
        switch (state) {
            case 1:
                if (relogin) {
                    if (flow) {
                        enterApp();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    isPause = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opening home is left entirely to the push handling.
     */
    private void enterApp() {
        handlePushIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows again an ad dialog that was built but never shown, or that has been removed. This
        // is skipped while state is saved or once the login screen has been opened.
        if (!isFlow && splashDialog != null && !splashDialog.isAdded() && !isPause) {
            splashDialog.show(getSupportFragmentManager(), splashDialog.getClass().getSimpleName());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isFlow = false;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onFinish cannot route after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored once the activity is finishing, for example after the announcement's OK.
        if (!isFinishing()) {
            super.onBackPressed();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to EasyPermission together with this activity as the callback.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Nothing further is needed when the permission is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial does not stop startup. It only offers the app settings screen, and the listener
        // passed in shows a no-permission toast.
        EasyPermission.showAppSettingsDialog(this, getString(R.string.phone_permission_explanation),
                R.string.setting, R.string.cancel, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(SplashActivity.this, R.string.no_permission,
                                Toast.LENGTH_SHORT).show();
                    }
                }, perms);
    }

	/**
	 * Opens HomeActivity and finishes, carrying the push payload found as a JSON string under the
	 * json extra. msgtype 1 passes a live room and msgtype 3 passes a web address with the user's
	 * token. A missing bundle or payload opens plain home.
	 */
	private void handlePushIntent() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                return;
            }

            String key = "json";
            String pushJson = bundle.getString(key);
            if (TextUtils.isEmpty(pushJson)) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                return;
            }
            JSONObject jsonObject = new JSONObject(pushJson);
            int msgType = jsonObject.getInt("msgtype");
            if (msgType == 1) {
                // Live push
                Anchor anchor = new Anchor();
                // The room, user and server ids are all required keys. A missing one throws
                // JSONException, which is caught below, and plain home opens.
                anchor.setRoomId(jsonObject.getInt("roomid"));
                anchor.setUserIdx(jsonObject.getInt("useridx"));
                anchor.setServerId(jsonObject.getInt("serverid"));
                Intent intent = new Intent(this, HomeActivity.class);
                // Only a legal anchor is attached, together with flags that clear the task.
                // Otherwise home opens with no extras.
                if (anchor.isLegal()) {
                    intent.putExtra(LoginManager.notifyFlagKey, anchor);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                finish();
            } else if (msgType == 3) {
                // Open a web page with the user's token appended; with no signed-in user, Home
                // opens below as for any other push.
                User user = UserSession.getInstance().getUser();
                if (user != null && user.isLogin()) {
                    String url = jsonObject.optString("url");
                    // Token kind 0 is used here, whereas TopUpActivity passes its pay type plus
                    // one.
                    String token = TextUtil.buildAdToken(user.getIdx(), user.getPassword(), 0);

                    Intent intent = new Intent(this, HomeActivity.class);
                    // The token is appended directly to the url. With no url key, optString yields
                    // an empty string, so only the token is passed.
                    intent.putExtra(LoginManager.urlFlagKey, url + token);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback for every path that did not finish: an unknown msgtype, msgtype 3 with no
        // signed-in user, or a parse failure. Example: msgtype 2 starts nothing above and lands
        // here.
        if (!isFinishing()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
	}
}
