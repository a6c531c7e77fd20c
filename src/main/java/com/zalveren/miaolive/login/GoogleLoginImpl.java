/*
 * Signs a user in with Google, reports the account to a LoginCallback and also signs into Firebase
 * with the same ID token. login launches the interactive sign-in activity under requestCode, while
 * silentSignIn tries without UI and ends in handleSignInTask. That method unwraps the account or,
 * on the first ApiException, schedules a single silentSignIn retry through retryHandler. A
 * successful account is reported as a "gp@"-prefixed id with its ID token, and Firebase sign-in
 * starts only when no Firebase user is current. onDestroy signs the Google client out.
 */
package com.zalveren.miaolive.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.zalveren.miaolive.util.LogUtil;

import mg.com.mlive.mliveapp.R;

public class GoogleLoginImpl implements LoginPlatform {
    /**
     * Passed to startActivityForResult in login, so the sign-in result comes back to the activity
     * under this code.
     */
    public int requestCode = 10;
    private GoogleSignInClient signInClient;
    private FirebaseAuth firebaseAuth;
    private FragmentActivity activity;
    private LoginCallback listener;
    /**
     * Allows one delayed retry per instance; handleSignInTask clears it on the first failure and
     * nothing sets it back, so any later failure goes straight to onLoginFailed.
     */
    private boolean retryAllowed = true;
    private GoogleSignInOptions signInOptions;

    public GoogleLoginImpl(FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener listener) {
        this.activity = activity;
        // The same server_client_id string serves for both the ID token and the server auth code;
        // the ID token is what the listener and the Firebase credential receive.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getResources().getString(R.string.server_client_id))
                .requestServerAuthCode(activity.getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(activity, signInOptions);
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public boolean login() {
        Intent signInIntent = signInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCode);
        return true;
    }

    @Override
    public void onDestroy() {
        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                LogUtil.debug("GoogleLoginImpl", "signOut  complete  ");
            }
        });
    }

    public void silentSignIn() {
        LogUtil.debug("GoogleLoginImpl", "silentSignIn");
        Task<GoogleSignInAccount> task = signInClient.silentSignIn();
        // A task that already succeeded is handled at once; otherwise the listener handles it on
        // completion, failure included.
        if (task.isSuccessful()) {
            // There's immediate result available
            handleSignInTask(task);
        } else {
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    handleSignInTask(task);
                }
            });
        }
    }

    public void handleSignInResult(GoogleSignInAccount account) {
        LogUtil.debug("GoogleLoginImpl", "handleSignInResult");
        // A null account reports nothing. Success is reported at once with code 9, without waiting
        // for the Firebase sign-in started above.
        if (account != null) {
            String id = "gp@" + account.getId();

            String token = account.getIdToken();
            if (firebaseAuth == null || firebaseAuth.getCurrentUser() == null) {
                firebaseAuthWithGoogle(activity, account);
            }

            if (listener != null) {
                listener.onLoginSuccess(id, token, "", 9);
            }
        }
    }

    public void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws the task's ApiException when it failed with one, which leads to the
            // retry logic below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleSignInResult(account);
        } catch (ApiException e) {
            e.printStackTrace();
            if (retryAllowed) {
                // Message code 1 is the only one retryHandler acts on; it re-runs silentSignIn
                // after 1000 ms.
                retryHandler.sendEmptyMessageDelayed(1, 1000);
                retryAllowed = false;
            } else {
                if (listener != null) {
                    listener.onLoginFailed("login failed");
                }
            }
        }
    }

    private void firebaseAuthWithGoogle(Activity activity, GoogleSignInAccount acct) {
        if (acct == null) {
            return;
        }

        // Firebase gets only the ID token; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, task -> onFirebaseSignInComplete(task));
    }

    private static void onFirebaseSignInComplete(Task task) {
        task.isSuccessful();
    }

    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs this object.
     */
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                silentSignIn();
            }
        }
    };

    @Override
    public void setCallback(LoginCallback listener) {
        this.listener = listener;
    }
}
