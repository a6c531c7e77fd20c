/*
 * Tests HttpCallback through CallbackRecorder. The data field of a JSON envelope is parsed into
 * the callback's type argument and passed to onSuccess on the main thread, together with the
 * envelope's code, whatever that code is. A body that is not JSON, or data that does not fit the
 * type, reaches onError with a fixed message. A missing data field produces no callback, and an
 * OkHttp failure is posted to onError with its exception. JUnit makes a new instance for each
 * test, so every test starts with a fresh recorder.
 */
package com.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpCallbackTest {

    /**
     * Target type for the data object; its field names match the JSON keys idx and nickname.
     */
    static class Profile {
        int idx;
        String nickname;
    }

    private final CallbackRecorder rec = new CallbackRecorder();

    /**
     * Forwards both outcomes to the recorder; stringCallback below does the same for a String type
     * argument.
     */
    private HttpCallback<Profile> profileCallback() {
        return new HttpCallback<Profile>() {
            @Override
            protected void onSuccess(int code, Profile results) {
                rec.success(code, results);
            }

            @Override
            protected void onError(String errorMsg, Exception e) {
                rec.error(errorMsg, e);
            }
        };
    }

    private HttpCallback<String> stringCallback() {
        return new HttpCallback<String>() {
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
    public void dataObjectIsParsedIntoTheTypeArgumentAndDeliveredOnTheMainThread() throws Exception {
        // The envelope's msg is not passed on; onSuccess receives only the code and the parsed
        // data.
        CallbackRecorder.deliver(profileCallback(), "{\"code\":0,\"msg\":\"ok\",\"data\":{\"idx\":7,\"nickname\":\"mia\"}}");

        assertEquals(1, rec.calls);
        assertTrue(rec.onMainThread);
        assertEquals(0, rec.code);
        assertEquals(7, ((Profile) rec.value).idx);
        assertEquals("mia", ((Profile) rec.value).nickname);
    }

    @Test
    public void anErrorCodeStillReachesOnSuccessWithItsData() throws Exception {
        // A nonzero code does not turn into an error: onSuccess gets 106 along with the data, and
        // the subclass decides what the code means.
        CallbackRecorder.deliver(profileCallback(), "{\"code\":106,\"msg\":\"expired\",\"data\":{\"idx\":7}}");

        assertEquals(1, rec.calls);
        assertNull(rec.errorMessage);
        assertEquals(106, rec.code);
        assertEquals(7, ((Profile) rec.value).idx);
    }

    @Test
    public void dataArrayIsParsedIntoAList() throws Exception {
        final Object[] got = new Object[1];
        CallbackRecorder.deliver(new HttpCallback<List<Profile>>() {
            @Override
            protected void onSuccess(int code, List<Profile> results) {
                // Index 1 must be a Profile with its nickname filled, so the array is read with
                // the full List<Profile> type argument; got[0] stays null unless onSuccess runs.
                got[0] = results.get(1).nickname;
            }
        }, "{\"code\":0,\"data\":[{\"idx\":1,\"nickname\":\"a\"},{\"idx\":2,\"nickname\":\"b\"}]}");

        assertEquals("b", got[0]);
    }

    @Test
    public void aStringCallbackGetsTheDataText() throws Exception {
        // For a String type argument, a string data value is passed through as its text, without
        // the JSON quotes.
        CallbackRecorder.deliver(stringCallback(), "{\"code\":1,\"data\":\"c2VhbGVk\"}");
        assertEquals(1, rec.code);
        assertEquals("c2VhbGVk", rec.value);

        CallbackRecorder.deliver(stringCallback(), "{\"code\":0,\"data\":{\"idx\":7}}");
        // An object data value reaches a String callback as its JSON text, not as an error.
        assertEquals("{\"idx\":7}", rec.value);
    }

    @Test
    public void aBodyThatIsNotJsonReachesOnErrorAndOneWithNoDataFiresNoCallback() throws Exception {
        // A body that is not JSON, such as an HTML gateway page, goes to onError with this fixed
        // message.
        CallbackRecorder.deliver(profileCallback(), "<html>502 Bad Gateway</html>");
        assertEquals(1, rec.calls);
        assertEquals("response parse failed!", rec.errorMessage);

        CallbackRecorder.deliver(profileCallback(), "{\"code\":0}");
        // With no data field, neither onSuccess nor onError runs, so the count stays at the 1 left
        // by the previous delivery.
        assertEquals(1, rec.calls);
    }

    @Test
    public void dataThatDoesNotMatchTheTypeReachesOnError() throws Exception {
        // A string where an object is expected fails the typed parse and goes to onError;
        // onSuccess is not called with null.
        CallbackRecorder.deliver(profileCallback(), "{\"code\":0,\"data\":\"mia\"}");

        assertEquals(1, rec.calls);
        assertEquals("response parse failed!", rec.errorMessage);
    }

    @Test
    public void aFailedCallReachesOnErrorOnTheMainThread() {
        IOException cause = new IOException("timeout");
        // onFailure is called directly on the test thread; the error is posted, not delivered
        // inline.
        profileCallback().onFailure(CallbackRecorder.newCall(), cause);
        // Nothing has run yet: the error waits on the main looper until the looper is drained.
        assertEquals(0, rec.calls);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rec.onMainThread);
        assertEquals("call failed!", rec.errorMessage);
        // The original IOException is passed through unchanged.
        assertSame(cause, rec.error);
    }
}
