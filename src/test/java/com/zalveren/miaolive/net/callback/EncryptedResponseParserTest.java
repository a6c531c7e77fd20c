/*
 * Checks EncryptedResponseParser, which takes a JSON envelope with code and data fields, decrypts
 * data and parses it into the class given as the subclass's type argument. The test seals JSON
 * itself with the JDK's AES/CBC/PKCS5 and Android's Base64, run under Robolectric, so the parser's
 * decryption is checked against a separate encryption. Code 100 yields the object; code 106 and
 * bodies that are empty or not JSON end in exceptions.
 */
package com.zalveren.miaolive.net.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.zalveren.miaolive.model.Online;
import com.zalveren.miaolive.net.exception.ResponseException;
import com.zalveren.miaolive.net.exception.SessionExpiredException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptedResponseParserTest {

    private static final String URL = "http://api.test/Room/GetOnlineUserInfo";
    private static final String ONLINE = "{\"useridx\":7,\"roomid\":300,\"serverid\":2,\"flv\":\"rtmp://live.test/7\"}";

    /**
     * Wraps a body in a 200 response. StringResponseParserTest reuses it, which is why it is not
     * private.
     */
    static Response response(String body) {
        return new Response.Builder().request(new Request.Builder().url(URL).build()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    /** The data the server sends: Base64 of AES/CBC/PKCS5 with the app's response-data key and IV. */
    private static String sealed(String json) throws Exception {
        // Asks for the SunJCE provider by name, so the encryption comes from that provider
        // whatever others are installed.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec("YOUR_AES_IV_16BB".getBytes(StandardCharsets.US_ASCII)));
        // NO_WRAP keeps the Base64 on one line, so it sits inside a JSON string with no escaped
        // newlines.
        return Base64.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * The empty subclass body records Online as the type argument of its generic superclass, where
     * it survives erasure and is available at runtime.
     */
    private static Online parse(String body) throws IOException {
        return new EncryptedResponseParser<Online>() {
        }.parse(URL, response(body));
    }

    @Test
    public void theDataIsDecryptedAndParsedIntoTheTypeArgument() throws Exception {
        Online online = parse("{\"code\":100,\"data\":\"" + sealed(ONLINE) + "\"}");

        assertEquals(7, online.getUserIdx());
        assertEquals(300, online.getRoomId());
        assertEquals(2, online.getServerId());
        assertEquals("rtmp://live.test/7", online.getFlv());
    }

    @Test(expected = SessionExpiredException.class)
    public void code106ReachesTheCallerAsASessionExpiry() throws Exception {
        // The data is valid, yet code 106 still makes parse throw SessionExpiredException instead
        // of returning.
        parse("{\"code\":106,\"data\":\"" + sealed(ONLINE) + "\"}");
    }

    @Test
    public void anEmptyOrNonJsonBodyReachesTheCallerAsAResponseError() {
        // An empty body and an HTML error page both fail as ResponseException.
        assertThrows(ResponseException.class, () -> parse(""));
        assertThrows(ResponseException.class, () -> parse("<html>502</html>"));
    }
}
