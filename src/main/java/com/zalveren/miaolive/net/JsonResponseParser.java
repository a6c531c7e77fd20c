/*
 * Reads an HTTP response body in full, parses it as a JSON object, and copies its code, msg and
 * data fields into a Response model. ResponseParser.parse records the status code and then calls
 * parseBody here, which delegates to parseResponse.
 */
package com.zalveren.miaolive.net;

import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw ResponseParser type, so parseBody is declared to return Object.
 */
public class JsonResponseParser extends ResponseParser {
    @Override
    protected Object parseBody(okhttp3.Response httpResponse) throws IOException {
        return parseResponse(httpResponse);
    }

    /**
     * The streams are closed in the finally block even when reading or parsing fails.
     */
    protected Response parseResponse(okhttp3.Response httpResponse) throws IOException {
        Response response = new Response();

        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = httpResponse.body().byteStream();
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // Decoded with the platform default charset.
            String json = new String(outputStream.toByteArray());
            JSONObject jsonObject = new JSONObject(json);
            // Missing fields become 0 or an empty string, via optInt and optString, instead of
            // causing an error.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            // If data is a nested object or array, optString returns its JSON text for the caller
            // to parse later.
            String data = jsonObject.optString("data");
            response.setCode(code);
            response.setMsg(msg);
            response.setData(data);
        } catch (JSONException e) {
            // Wrapped so callers only need to handle IOException.
            throw new IOException(e);
        } finally {
            IoUtils.closeQuietly(inputStream, outputStream);
        }
        return response;
    }
}
