/*
 * Checks DownloadCallback, an OkHttp callback that writes a response body to the path it was built
 * with and reports success and that path through onResponse(boolean, String). The OkHttp methods
 * are called directly with a null Call. Each test idles the main looper before reading the
 * delivered list, since the report comes out after that.
 */
package com.zalveren.miaolive.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadCallbackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every report is gathered as "success path", so their order and count are checked in one
     * assert.
     */
    private final List<String> delivered = new ArrayList<>();

    private DownloadCallback callback(File file) {
        return new DownloadCallback(file.getPath()) {
            @Override
            public void onResponse(boolean isSuccess, String filePath) {
                delivered.add(isSuccess + " " + filePath);
            }
        };
    }

    /**
     * Builds a response with a given status and body without any network; the request URL is there
     * only because the builder needs a request.
     */
    private static Response response(int code, byte[] body) {
        return new Response.Builder().request(new Request.Builder().url("http://img.example/h.jpg").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(ResponseBody.create(MediaType.parse("image/jpeg"), body)).build();
    }

    @Test
    public void successfulBodyIsSavedAndReportedOnTheMainThreadWithThePath() throws IOException {
        File file = new File(folder.getRoot(), "h.jpg");
        byte[] jpeg = {1, 2, 3, 4};
        callback(file).onResponse(null, response(200, jpeg));
        // Until the main looper runs its queued work, the list stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true " + file.getPath() + "]", delivered.toString());
        assertArrayEquals(jpeg, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void errorStatusAndFailureSaveNothingButStillReportThePath() {
        File file = new File(folder.getRoot(), "h.jpg");
        callback(file).onResponse(null, response(404, new byte[]{9}));
        // A 404 and a network failure both report false with the same path.
        callback(file).onFailure(null, new IOException("offline"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[false " + file.getPath() + ", false " + file.getPath() + "]", delivered.toString());
        // The file must not exist, so neither the 404 body nor the failure writes anything.
        assertFalse(file.exists());
    }
}
