/*
 * Tests that StringCallback gives onSuccess the raw body text on the main thread, without parsing
 * it as JSON.
 */
package com.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringCallbackTest {

    @Test
    public void theRawBodyIsDeliveredWithCode100OnTheMainThread() throws Exception {
        final CallbackRecorder rec = new CallbackRecorder();
        StringCallback<String> callback = new StringCallback<String>() {
            @Override
            protected void onSuccess(int code, String results) {
                rec.success(code, results);
            }
        };

        // The body is not JSON but holds a "code":0 fragment, which shows that nothing is parsed
        // or read from it.
        CallbackRecorder.deliver(callback, "not json, \"code\":0");

        assertEquals(1, rec.calls);
        assertTrue(rec.onMainThread);
        // The code is 100 here, not the 0 that appears in the text.
        assertEquals(100, rec.code);
        assertEquals("not json, \"code\":0", rec.value);
    }
}
