// Stand-in for the Facebook Android SDK (share): ShareContent, the base of what can be shared.
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
