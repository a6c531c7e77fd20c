/*
 * Reads an envelope response whose data field holds an encrypted Base64 string, and returns that
 * payload decrypted and converted to the parser's type. The body is checked for emptiness and
 * optionally logged. It is then read as ApiResponse<String> and checked for the session code, and
 * its data is decrypted with AesCipher and deserialized with JsonUtils.
 */
package com.zalveren.miaolive.net.callback;

import android.text.TextUtils;
import android.util.Log;

import com.app.http.HttpRequests;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.net.exception.ResponseException;
import com.zalveren.miaolive.net.exception.SessionExpiredException;
import com.zalveren.miaolive.util.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * The parser for encrypted response.
 *
 */
@SuppressWarnings({"unchecked, ConstantConditions"})
public class EncryptedResponseParser<T> extends ResponseParser<T> {

    @Override
    public T parse(String url, Response response) throws IOException {
        try {
            // type is the argument resolved by the ResponseParser constructor and is the target of
            // the final deserialization.
            Type tempType = type;
            // Reads the whole body into memory; an OkHttp body can be consumed only once.
            String rpString = response.body().string();
            if (TextUtils.isEmpty(rpString))
                throw new ResponseException("response is null");

            if (HttpRequests.debugLogging) {
                String logTag = "EncryptParser";
                Log.i(logTag, "url===>" + url + "\nresponse===>" + rpString);
            }

            // The envelope is always read with String data, because the payload is ciphertext; the
            // cast of getData to String below depends on this.
            ApiResponse<T> apiResponse = parseEnvelope(rpString, String.class);
            if (apiResponse == null) {
                throw new ResponseException("response is null");
            }

            if (apiResponse.getCode() == 106) {
                throw new SessionExpiredException();
            }

            return JsonUtils.fromJsonType(AesCipher.decryptBase64((String) apiResponse.getData(), "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB"), tempType);


        } catch (IOException e) {
            // Any IOException above, including the session and response exceptions, is printed and
            // passed on to the caller.
            e.printStackTrace();
            throw e;
        }
    }
}
