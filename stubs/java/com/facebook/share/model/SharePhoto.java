// Stand-in for the Facebook Android SDK (share): SharePhoto.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only an image URL; the SDK's photo may be a bitmap instead.
 */
public final class SharePhoto {

    private final Uri imageUrl;

    private SharePhoto(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {

        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl);
        }
    }
}
