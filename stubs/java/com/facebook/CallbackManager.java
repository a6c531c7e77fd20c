// Stand-in for the Facebook Android SDK (core): CallbackManager and CallbackManager.Factory.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in's sign-in and share complete straight through the registered callbacks, without an
 * activity of their own, so no activity result is ever pending here.
 */
public interface CallbackManager {

    /**
     * Returns whether the result belonged to a Facebook request; with the stand-in none does.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
