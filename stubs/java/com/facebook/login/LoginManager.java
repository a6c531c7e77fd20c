// Stand-in for the Facebook Android SDK (login): LoginManager. Service SDK, not rebuilt.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Signs in the device's one Facebook user (an id made once per process) with a fresh access token
 * each time, and hands the result to the callback registered last, on the main thread. A test can
 * make the next sign-ins end as cancelled by the user with {@link #setCancelSignIn(boolean)}.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static final String USER_ID =
            String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
    private static volatile boolean cancelSignIn;

    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * For tests: while set, a sign-in ends with onCancel, as when the user backs out.
     */
    public static void setCancelSignIn(boolean cancel) {
        cancelSignIn = cancel;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        currentToken = null;
    }

    /**
     * Started by LoginButton: asks for the given read permissions and reports the outcome.
     */
    public void logInWithReadPermissions(Activity activity, final Collection<String> readPermissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> target = callback;
                if (target == null) {
                    return;
                }
                if (!FacebookSdk.isInitialized()) {
                    target.onError(new FacebookException("The SDK has not been initialized"));
                    return;
                }
                if (cancelSignIn) {
                    target.onCancel();
                    return;
                }
                List<String> granted = new ArrayList<>(readPermissions);
                if (!granted.contains("public_profile")) {
                    granted.add("public_profile");
                }
                currentToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""), USER_ID, granted);
                target.onSuccess(new LoginResult(currentToken));
            }
        });
    }
}
