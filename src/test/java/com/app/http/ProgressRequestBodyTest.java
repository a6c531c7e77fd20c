/*
 * Tests that ProgressRequestBody can be written more than once: each writeTo sends the full
 * wrapped content to its own sink and counts progress from zero.
 */
package com.app.http;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Test;

public class ProgressRequestBodyTest {

    @Test
    public void aSecondWriteGoesToItsOwnSinkAndCountsFromZero() throws Exception {
        List<String> progress = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(
                RequestBody.create(MediaType.parse("text/plain"), "hello"),
                (percent, current, total) -> progress.add(percent + ":" + current + "/" + total));
        Buffer first = new Buffer();
        Buffer second = new Buffer();

        body.writeTo(first);
        body.writeTo(second);

        assertEquals("hello", first.readUtf8());
        assertEquals("hello", second.readUtf8());
        // Each write reports 5 of 5 bytes at 100 percent; a count carried over from the first
        // write would show 10/5.
        assertEquals("[100:5/5, 100:5/5]", progress.toString());
    }
}
