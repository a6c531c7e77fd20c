/*
 * Signs a user in through the Facebook SDK and reports the outcome to a LoginCallback. The
 * constructor initializes the SDK and creates a CallbackManager; login registers a result callback
 * with the shared LoginManager, and that callback runs only for activity results passed through
 * handleActivityResult. A successful login starts an asynchronous Graph "me" request, and its
 * response becomes an "fb@"-prefixed id reported with the access token, while cancel and error go
 * straight to the listener. Every report is skipped while no listener has been set through
 * setCallback.
 */
package com.zalveren.miaolive.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

public class FacebookLoginImpl implements LoginPlatform {
    private AccessToken accessToken;
    private LoginCallback listener;
    private CallbackManager callbackManager;

    /**
     * The SDK is initialized with the application context rather than the passed context, and the
     * CallbackManager created here is the one handleActivityResult feeds.
     */
    public FacebookLoginImpl(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    public void startLogin() {
        // The callback is registered on the LoginManager singleton but bound to this instance's
        // callbackManager, so it fires only for results forwarded through handleActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                requestUserInfo(accessToken);
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onLoginCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onLoginFailed(error.getMessage());
                }
            }
        });
    }

    private void requestUserInfo(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph request returned no user data, which is reported
                // as a failure. Otherwise an id of "12345" becomes "fb@12345" and is sent with the
                // raw token string, an empty string and the number 7.
                if (object != null) {
                    String id = object.optString("id");
                    object.optString("name");
                    object.optString("email");
                    object.optJSONObject("picture").optJSONObject("data").optString("url");
                    if (listener != null) {
                        listener.onLoginSuccess("fb@" + id, token.getToken(), "", 7);
                    }
                } else if (listener != null) {
                    listener.onLoginFailed("login failed");
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean login() {
        startLogin();
        return true;
    }

    @Override
    public void setCallback(LoginCallback listener) {
        this.listener = listener;
    }
}
