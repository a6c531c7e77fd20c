package com.app.http;

import e.c_2;
import e.d_2;
import e.g;
import e.l;
import e.r;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A wrapper for {@link RequestBody} that reports upload progress to a {@link ProgressListener}.
 */

public class ProgressRequestBody extends RequestBody {

    private RequestBody delegate;
    private ProgressListener listener;
    /**
     * Created on the first writeTo and then kept for later writes.
     */
    private d_2 bufferedSink;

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

    public void writeTo(d_2 sink) throws IOException {
        if (bufferedSink == null) {
            // Wrapper the original sink.
            bufferedSink = l.a(wrapSink(sink));
        }

        // Write data into wrapped sink.
        delegate.writeTo(bufferedSink);

        // Must flush sink, it will update progress data.
        bufferedSink.flush();
    }

    /**
     * Bytes are counted only after super.write returns, so a write that throws is not counted.
     */
    private r wrapSink(r sink) {
        return new g(sink) {
            long written = 0;
            long total = 0;

            @Override
            public void write(c_2 source, long byteCount) throws IOException {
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
