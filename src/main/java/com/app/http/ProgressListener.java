/*
 * Receives transfer progress as a percentage, plus bytes done and the expected total.
 */
package com.app.http;

public interface ProgressListener {
    void onProgress(int percent, long current, long total);
}
