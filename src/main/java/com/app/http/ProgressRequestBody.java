package com.app.http;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A wrapper for {@link RequestBody} that reports upload progress to a {@link ProgressListener}.
 */

public class ProgressRequestBody extends RequestBody {

    private RequestBody delegate;
    private ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    public MediaType contentType() {
        return delegate.contentType();
    }

    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    public void writeTo(BufferedSink sink) throws IOException {
        // Wrapper the original sink, anew on each write, so a second write (a retry or redirect)
        // goes to its own sink and counts from zero.
        BufferedSink bufferedSink = Okio.buffer(wrapSink(sink));

        // Write data into wrapped sink.
        delegate.writeTo(bufferedSink);

        // Must flush sink, it will update progress data.
        bufferedSink.flush();
    }

    /**
     * Bytes are counted only after super.write returns, so a write that throws is not counted.
     */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long written = 0;
            long total = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);

                // The length is read once, on the first write, and then cached.
                if (total == 0) {
                    total = contentLength();
                }

                written += byteCount;

                if (listener != null) {
                    // The sink's write(...) method may been called multiple times, need update progress info.
                    listener.onProgress(Long.valueOf(written * 100 / total).intValue(), written, total);
                }
            }
        };
    }
}
