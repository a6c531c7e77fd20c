/*
 * Checks that StringResponseParser returns a response body's text unchanged and throws
 * ResponseException on an empty body. It reuses the response builder of
 * EncryptedResponseParserTest.
 */
package com.zalveren.miaolive.net.callback;

import static org.junit.Assert.assertEquals;

import com.zalveren.miaolive.net.exception.ResponseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringResponseParserTest {

    @Test
    public void theBodyTextIsReturnedAsIs() throws Exception {
        // The body is JSON, but it is not parsed: the code field comes back inside the text.
        assertEquals("{\"code\":100}", new StringResponseParser().parse("http://api.test/x",
                EncryptedResponseParserTest.response("{\"code\":100}")));
    }

    @Test(expected = ResponseException.class)
    public void anEmptyBodyThrowsResponseException() throws Exception {
        new StringResponseParser().parse("http://api.test/x", EncryptedResponseParserTest.response(""));
    }
}
