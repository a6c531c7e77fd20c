/*
 * Runs a LINE login for an activity and reports the outcome through a LoginCallback. login hands
 * the work to a background pool. If the shared API client holds a token that verifies, the stored
 * token and profile user id are reported at once. Otherwise the SDK login screen is started, and
 * the host must pass its result back through onActivityResult with the same request code. Success
 * is reported as the user id prefixed with ln@, the token string, an empty third argument and
 * LoginType.LINE. setCallback must be called before login so the outcome has a receiver.
 */
package com.zalveren.miaolive.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

public class LineLoginManager implements LoginPlatform {

    private static final int REQUEST_CODE_LINE_LOGIN = 1;
    private static final String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    private Activity activity;
    private LoginCallback callback;
    private static volatile com.linecorp.linesdk.api.LineApiClient lineApiClient;

    public LineLoginManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the client on first use with the context and channel id given then, and returns that
     * same client afterward. The volatile field and the second null test under the lock keep
     * concurrent first calls from building two clients.
     */
    public static com.linecorp.linesdk.api.LineApiClient getLineApiClient(Context context) {
        if (lineApiClient == null) {
            synchronized (LoginActivity.class) {
                if (lineApiClient == null) {
                    lineApiClient = new com.linecorp.linesdk.api.LineApiClientBuilder(context, LINE_CHANNEL_ID).build();
                }
            }
        }
        return lineApiClient;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean login() {
        // Returns true straight away, so the token check runs off the calling thread and the
        // result arrives later through the callback or onActivityResult, not through this value.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this::doLineLogin);
        return true;
    }

    private void doLineLogin() {
        try {
            // A failed verification, for example when no token is stored, sends control to the
            // interactive login below rather than to onLoginFailed.
            boolean hasAccessToken = getLineApiClient(activity).verifyToken().isSuccess();
            if (hasAccessToken) {
                String accessKey = ((LineAccessToken) getLineApiClient(activity).getCurrentAccessToken().getResponseData()).getTokenString();
                String userId = ((LineProfile) getLineApiClient(activity).getProfile().getResponseData()).getUserId();
                // The id gets the ln@ prefix, so profile id U123 becomes ln@U123, the same form
                // that onActivityResult reports.
                callback.onLoginSuccess("ln@" + userId, accessKey, "", LoginType.LINE);
            } else { // otherwise, start the login process.
                Intent loginIntent = com.linecorp.linesdk.auth.LineLoginApi.getLoginIntent(activity, LINE_CHANNEL_ID, new LineAuthenticationParams.Builder().scopes(Arrays.asList(com.linecorp.linesdk.Scope.PROFILE)).build());
                // This call is made from the pool thread, and the result goes to the host
                // activity, which must forward it to onActivityResult.
                activity.startActivityForResult(loginIntent, REQUEST_CODE_LINE_LOGIN);
            }
        } catch (Exception e) {
            // Exceptions are logged and reported to the callback when one is set.
            Log.e("ERROR", e.toString());
            if (callback != null) {
                callback.onLoginFailed(e.toString());
            }
        }
    }

    @Override
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and any result that arrives while no callback is set, are only
        // logged as unsupported and dropped.
        if (requestCode == REQUEST_CODE_LINE_LOGIN && callback != null) {
            LineLoginResult result = com.linecorp.linesdk.auth.LineLoginApi.getLoginResultFromIntent(data);
            // SUCCESS still fails when the result lacks a profile or a credential, CANCEL maps to
            // onLoginCancel, and every other code is a failure carrying the SDK error message.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    if (result.getLineProfile() != null && result.getLineCredential() != null) {
                        String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                        callback.onLoginSuccess("ln@" + result.getLineProfile().getUserId(), accessToken, "", LoginType.LINE);
                    } else {
                        callback.onLoginFailed("login failed");
                    }
                    break;
                case CANCEL:
                    Log.e("ERROR", "LINE Login Canceled by user.");
                    callback.onLoginCancel();
                    break;
                default:
                    Log.e("ERROR", "Login FAILED!");
                    callback.onLoginFailed(result.getErrorData().getMessage());
                    break;
            }
        } else {
            Log.e("ERROR", "Unsupported Request");
        }
    }

    /**
     * Asks the package manager for the package named in uri. Null gives false, and so does any
     * lookup exception, including the one thrown when the package is not installed.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        if (uri == null) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(uri, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
