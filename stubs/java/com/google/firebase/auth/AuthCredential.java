// Stand-in for Firebase Auth: AuthCredential.
package com.google.firebase.auth;

/**
 * Holds the tokens only; the SDK's credential also names its provider.
 */
public class AuthCredential {

    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
