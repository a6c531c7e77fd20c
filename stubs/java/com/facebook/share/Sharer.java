// Stand-in for the Facebook Android SDK (share): Sharer and Sharer.Result.
package com.facebook.share;

public interface Sharer {

    /**
     * The outcome of a share: the id of the post it made.
     */
    final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
