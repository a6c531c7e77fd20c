// Stand-in for Firebase Auth: FirebaseUser.
package com.google.firebase.auth;

/**
 * The signed-in user; the app only checks whether there is one.
 */
public class FirebaseUser {

    FirebaseUser() {
    }
}
