/*
 * Callback reporting progress as a count out of a total, plus the milliseconds remaining.
 */
package com.zalveren.miaolive.callback;

public interface ProgressCallback {
    void onProgress(int progress, int total, int millisRemaining);
}
