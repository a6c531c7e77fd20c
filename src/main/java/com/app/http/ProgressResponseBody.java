/*
 * Response body wrapper that counts bytes as they are read and computes a whole-number percentage
 * of the content length. Content type and length come from the delegate.
 */
package com.app.http;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody delegate;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    public MediaType contentType() {
        return delegate.contentType();
    }

    public long contentLength() {
        return delegate.contentLength();
    }

    public BufferedSource source() {
        // Wrapped once and cached, so repeated source() calls share one counter.
        if(this.bufferedSource == null ) {
            // Wrapper the source for read bytes from server.
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return this.bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0L;
            long totalLength = 0L;
            int lastPercent = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // read returns -1 at end of stream, which adds nothing to the count.
                totalRead += read != -1 ? read : 0;

                // An unknown length (-1) is stored as is, and the check below then keeps percent
                // at 0.
                if (totalLength == 0) {
                    totalLength = contentLength();
                }

                // Example: 2,500 of 10,000 bytes gives 25. notifyProgress runs only when the
                // percent rises, so many small reads within one percent trigger it once.
                int percent = totalLength > 0 ? (int) (100 * totalRead / totalLength) : 0;

                if (percent > lastPercent)  {
                    lastPercent = percent;
                    notifyProgress(percent, totalRead, totalLength);
                }

                return read;
            }
        };
    }

    private void notifyProgress(int percent, long totalRead, long totalLength) {
    }
}
