// Stand-in for the maker's player module (com.zalveren.rtmpplay, not in the tree): PlayRequest, a
// pending request for a stream that can be cancelled.
package com.zalveren.rtmpplay.request;

public class PlayRequest {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
