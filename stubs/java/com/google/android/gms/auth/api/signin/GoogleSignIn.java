// Stand-in for Google Sign-In (play-services-auth): GoogleSignIn. Service SDK, not rebuilt.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Signs in the device's one Google account (an id made once per process). ID tokens are fresh for
 * each sign-in. See {@link GoogleSignInClient} for how the sign-in intent carries the outcome.
 */
public final class GoogleSignIn {

    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;
    static final String DEVICE_ACCOUNT_ID =
            "1" + String.format("%020d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000000000000L));

    static volatile boolean cancelSignIn;
    static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    /**
     * For tests: while set, sign-in intents come back without an account, as when the user backs
     * out of the account picker.
     */
    public static void setCancelSignIn(boolean cancel) {
        cancelSignIn = cancel;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID);
        if (accountId == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(accountId,
                data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN));
        lastAccount = account;
        return Tasks.forResult(account);
    }

    static String newIdToken(String clientId) {
        return "gid." + clientId.hashCode() + "." + UUID.randomUUID().toString().replace("-", "");
    }
}
