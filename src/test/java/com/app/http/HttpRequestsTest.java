/*
 * Tests how HttpRequests turns an ApiRequest into OkHttp objects. buildRequest gives a GET with
 * the params as an encoded query, plus the request's headers. buildBody gives a url-encoded form,
 * or a multipart form when files were added. buildRequestWithBody gives a POST with a given body
 * and headers and no query. Bodies are read back through an okio Buffer to check the exact text
 * that would be sent.
 */
package com.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpRequestsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the body into an in-memory buffer and reads it as UTF-8, giving the exact text that
     * would go on the wire.
     */
    private static String text(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void buildRequestIsAGetWithTheParamsAsQueryAndTheHeaders() {
        ApiRequest api = new ApiRequest("http://api.test/room/list")
                .putParam("page", 2).putParam("token", "t0k").addHeader("User-Agent", "app/1.0");

        Request request = HttpRequests.buildRequest(api);

        assertEquals("GET", request.method());
        assertEquals("http://api.test/room/list?page=2&token=t0k", request.url().toString());
        assertEquals("app/1.0", request.header("User-Agent"));
        // With no params, the URL has no query part and no trailing question mark.
        assertEquals("http://api.test/room/list",
                HttpRequests.buildRequest(new ApiRequest("http://api.test/room/list")).url().toString());
    }

    @Test
    public void buildingTheSameRequestTwiceGivesTheSameUrl() {
        ApiRequest api = new ApiRequest("http://api.test/room/list").putParam("page", 2);

        // The first result is thrown away; what matters is that building does not change the
        // ApiRequest, so the second build does not add the query twice.
        HttpRequests.buildRequest(api);
        Request again = HttpRequests.buildRequest(api);

        assertEquals("http://api.test/room/list?page=2", again.url().toString());
        // The stored URL stays bare; the query exists only on the built Request.
        assertEquals("http://api.test/room/list", api.getUrl());
    }

    @Test
    public void queryValuesAreEncodedSoReservedCharactersStayInTheValue() {
        Request request = HttpRequests.buildRequest(new ApiRequest("http://api.test/search").putParam("key", "Tom & Jerry #1"));

        // Reading the value back through OkHttp's decoder gives the original text, so the & and #
        // were percent-encoded instead of splitting the query or starting a fragment.
        assertEquals("Tom & Jerry #1", request.url().queryParameter("key"));
    }

    @Test
    public void withoutFilesTheBodyIsAFormOfTheParamsAsText() throws Exception {
        // Int, long and String params are all written as their plain text.
        RequestBody body = HttpRequests.buildBody(new ApiRequest("http://api.test/login")
                .putParam("useridx", 42).putParam("time", 1700000000000L).putParam("nick", "mia cat"));

        assertEquals("application/x-www-form-urlencoded", body.contentType().toString());
        // The fields follow the order they were added, and the space is encoded as %20, not as +.
        assertEquals("useridx=42&time=1700000000000&nick=mia%20cat", text(body));
    }

    @Test
    public void withFilesTheBodyIsMultipartWithParamsAndExistingFilesOnly() throws Exception {
        File photo = tmp.newFile("head.jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.US_ASCII));
        ApiRequest api = new ApiRequest("http://api.test/upload").putParam("useridx", 42)
                .addFile("photo", photo).addFile("gone", new File(tmp.getRoot(), "missing.jpg"));

        MultipartBody body = (MultipartBody) HttpRequests.buildBody(api);

        assertEquals(MultipartBody.FORM.type(), body.contentType().type());
        // Two parts: the param and the existing file; the missing file adds nothing.
        assertEquals(2, body.size());
        // In this request the param is part 0 and the file is part 1.
        assertEquals("form-data; name=\"useridx\"", body.part(0).headers().get("Content-Disposition"));
        assertEquals("42", text(body.part(0).body()));
        assertEquals("form-data; name=\"photo\"; filename=\"head.jpg\"", body.part(1).headers().get("Content-Disposition"));
        // The file part is sent as generic binary even though the name ends in .jpg.
        assertEquals("application/octet-stream", body.part(1).body().contentType().toString());
        assertEquals("JPEGDATA", text(body.part(1).body()));
    }

    @Test
    public void buildRequestWithBodyPostsTheBodyWithTheHeadersAndNoQuery() {
        RequestBody body = HttpRequests.buildBody(new ApiRequest("http://api.test/login").putParam("a", "1"));
        Headers headers = new Headers.Builder().add("User-Agent", "app/1.0").build();

        // The URL is passed separately from the ApiRequest that built the body, so params appear
        // only in the body.
        Request request = HttpRequests.buildRequestWithBody("http://api.test/login", body, headers);

        assertEquals("POST", request.method());
        assertEquals("http://api.test/login", request.url().toString());
        // query() is null, not empty, when the URL has no query at all.
        assertNull(request.url().query());
        assertSame(body, request.body());
        assertEquals("app/1.0", request.header("User-Agent"));
    }
}
