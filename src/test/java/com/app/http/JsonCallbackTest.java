/*
 * Tests JsonCallback, which works on the whole response body, not just its data field as
 * HttpCallback does. A String callback gets the full body text with the body's code, and any other
 * type argument gets the body parsed into that type. A body that is not JSON still reaches a
 * String callback, with code 200, but goes to onError for other types. A failed call is posted to
 * onError on the main thread.
 */
package com.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonCallbackTest {

    /**
     * Mirrors the top-level envelope keys, so the whole body fills it.
     */
    static class Envelope {
        int code;
        String msg;
    }

    private final CallbackRecorder rec = new CallbackRecorder();

    private JsonCallback<String> stringCallback() {
        return new JsonCallback<String>() {
            @Override
            protected void onSuccess(int code, String results) {
                rec.success(code, results);
            }

            @Override
            protected void onError(String errorMsg, Exception e) {
                rec.error(errorMsg, e);
            }
        };
    }

    @Test
    public void aStringCallbackGetsTheWholeBodyAndItsCodeOnTheMainThread() throws Exception {
        String body = "{\"code\":3,\"data\":{\"idx\":7}}";
        CallbackRecorder.deliver(stringCallback(), body);

        assertEquals(1, rec.calls);
        assertTrue(rec.onMainThread);
        assertEquals(3, rec.code);
        // The body arrives verbatim, data wrapper included, not just its data part.
        assertEquals(body, rec.value);
    }

    @Test
    public void theWholeBodyIsParsedIntoTheTypeArgument() throws Exception {
        CallbackRecorder.deliver(new JsonCallback<Envelope>() {
            @Override
            protected void onSuccess(int code, Envelope results) {
                rec.success(code, results);
            }
        }, "{\"code\":5,\"msg\":\"busy\"}");

        // The code given to onSuccess is read from the body, 5 here, alongside the parsed object.
        assertEquals(5, rec.code);
        assertEquals("busy", ((Envelope) rec.value).msg);
    }

    @Test
    public void aBodyThatIsNotJsonReachesAStringCallbackWithCode200() throws Exception {
        CallbackRecorder.deliver(stringCallback(), "OK");

        // A non-JSON body has no code to read, so the callback gets 200 instead, with the raw text
        // as its value.
        assertEquals(200, rec.code);
        assertEquals("OK", rec.value);
    }

    @Test
    public void aBodyThatIsNotJsonReachesOnErrorForOtherTypes() throws Exception {
        CallbackRecorder.deliver(new JsonCallback<Envelope>() {
            @Override
            protected void onSuccess(int code, Envelope results) {
                rec.success(code, results);
            }

            @Override
            protected void onError(String errorMsg, Exception e) {
                rec.error(errorMsg, e);
            }
        }, "OK");

        assertEquals(1, rec.calls);
        // The same fixed message HttpCallback uses when a parse fails.
        assertEquals("response parse failed!", rec.errorMessage);
    }

    @Test
    public void aFailedCallReachesOnErrorOnTheMainThread() {
        IOException cause = new IOException("timeout");
        stringCallback().onFailure(CallbackRecorder.newCall(), cause);
        // Draining the main looper is what runs the posted onError.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(rec.onMainThread);
        assertEquals("call failed!", rec.errorMessage);
        assertSame(cause, rec.error);
    }
}
