// Stand-in for Google Sign-In (play-services-auth): GoogleSignInClient. Service SDK, not rebuilt.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in intent stands for the account picker: it already carries the device's Google account
 * (and an ID token when the options ask for one), or nothing when a test has set
 * {@link GoogleSignIn#setCancelSignIn(boolean)}. Handing it back as the activity result, as the
 * picker would, lets {@link GoogleSignIn#getSignedInAccountFromIntent(Intent)} read the outcome.
 */
public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";
    static final String EXTRA_ID_TOKEN = "googleSignInIdToken";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (activity != null) {
            intent.setPackage(activity.getPackageName());
        }
        if (!GoogleSignIn.cancelSignIn) {
            intent.putExtra(EXTRA_ACCOUNT_ID, GoogleSignIn.DEVICE_ACCOUNT_ID);
            if (options.idTokenClientId != null) {
                intent.putExtra(EXTRA_ID_TOKEN, GoogleSignIn.newIdToken(options.idTokenClientId));
            }
        }
        return intent;
    }

    /**
     * Succeeds only for an account that signed in before and has not signed out.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount last = GoogleSignIn.lastAccount;
        if (last == null) {
            return Tasks.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        String idToken = options.idTokenClientId != null ? GoogleSignIn.newIdToken(options.idTokenClientId) : null;
        GoogleSignInAccount account = new GoogleSignInAccount(last.getId(), idToken);
        GoogleSignIn.lastAccount = account;
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
