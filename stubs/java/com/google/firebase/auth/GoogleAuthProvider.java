// Stand-in for Firebase Auth: GoogleAuthProvider.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /**
     * Both tokens null is accepted here; Firebase throws IllegalArgumentException at once.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
