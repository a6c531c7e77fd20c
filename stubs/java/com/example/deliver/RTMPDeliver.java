// Stand-in for the maker's RTMP push module (com.example.deliver, not in the tree): RTMPDeliver,
// which holds the URL the live stream is pushed to.
package com.example.deliver;

public final class RTMPDeliver {

    /** The push URL without the session query; empty until a push URL is set. */
    public static String pushUrl = "";

    private RTMPDeliver() {
    }
}
