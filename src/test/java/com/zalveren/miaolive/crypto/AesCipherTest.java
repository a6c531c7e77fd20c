/*
 * Checks AesCipher against the JDK's own AES from the SunJCE provider. encryptText must equal
 * AES-256 in ECB mode with PKCS5 padding over the text's bytes, and decryptToString must read that
 * back. A key other than 32 bytes gives null both ways. decryptBase64 must undo CBC encryption of
 * UTF-8 text, given as Base64 with the key and IV as strings, and gives null for data sealed with
 * another key. The jdkAes helper builds the reference bytes that the tests compare against.
 */
package com.zalveren.miaolive.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AesCipherTest {

    /**
     * Thirty-two ASCII bytes, the key length of AES-256; the 16-byte key in
     * aKeyOtherThan32BytesGivesNull is the case that must be refused.
     */
    private static final byte[] KEY_32 = "0123456789abcdef0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    private static final String TEXT = "{\"useridx\":42,\"token\":\"abc\"}";

    /** The JDK's own AES; PKCS5Padding is PKCS7 for 16-byte blocks. */
    private static byte[] jdkAes(String transformation, int mode, byte[] key, byte[] iv, byte[] in) throws Exception {
        // Naming SunJCE fixes the reference to the JDK's implementation, whichever provider comes
        // first on the classpath.
        Cipher cipher = Cipher.getInstance(transformation, "SunJCE");
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        // ECB takes no IV, so its callers pass null here; CBC callers pass a 16-byte IV.
        if (iv == null) {
            cipher.init(mode, spec);
        } else {
            cipher.init(mode, spec, new IvParameterSpec(iv));
        }
        return cipher.doFinal(in);
    }

    @Test
    public void encryptTextIsAes256EcbPkcs7OfTheTextBytes() throws Exception {
        // TEXT is 28 ASCII bytes, so the default-charset getBytes gives the same bytes as ASCII,
        // and padding brings the ciphertext to 32 bytes, two blocks.
        byte[] expected = jdkAes("AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, KEY_32, null, TEXT.getBytes());
        assertArrayEquals(expected, AesCipher.getInstance().encryptText(KEY_32, TEXT));
    }

    @Test
    public void decryptToStringReadsBackWhatEncryptTextWrote() {
        // The saved login password: encrypted, Base64-stored, later decrypted to sign in again.
        AesCipher cipher = AesCipher.getInstance();
        // A round trip: the bytes from encryptText go straight back in with the same key.
        assertEquals("pa55w0rd", cipher.decryptToString(KEY_32, cipher.encryptText(KEY_32, "pa55w0rd")));
    }

    @Test
    public void aKeyOtherThan32BytesGivesNull() {
        // Sixteen bytes is a valid AES-128 key for the JDK, yet AesCipher must still return null
        // for it.
        byte[] key16 = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        AesCipher cipher = AesCipher.getInstance();
        assertNull(cipher.encryptText(key16, TEXT));
        // Data sealed with the 32-byte key must also give null when opened with the short key.
        assertNull(cipher.decryptToString(key16, cipher.encryptText(KEY_32, TEXT)));
    }

    @Test
    public void decryptBase64IsAesCbcWithTheGivenKeyAndIvAndUtf8Text() throws Exception {
        // The text holds non-ASCII characters, so it only comes back equal if decryptBase64
        // decodes the plain bytes as UTF-8.
        String plain = "{\"nickname\":\"小喵\",\"level\":3}";
        byte[] key = "k3y-sixteen-byte".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "iv--sixteen-byte".getBytes(StandardCharsets.US_ASCII);
        // Key and IV are both 16 ASCII characters, so any ASCII-compatible encoding of the strings
        // passed below yields these same bytes.
        byte[] sealed = jdkAes("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, iv, plain.getBytes(StandardCharsets.UTF_8));

        // NO_WRAP gives a single-line Base64 string with no line breaks.
        assertEquals(plain, AesCipher.decryptBase64(Base64.encodeToString(sealed, Base64.NO_WRAP),
                "k3y-sixteen-byte", "iv--sixteen-byte"));
    }

    @Test
    public void decryptBase64GivesNullForDataSealedWithAnotherKey() throws Exception {
        byte[] iv = "iv--sixteen-byte".getBytes(StandardCharsets.US_ASCII);
        // Sealed under a different key with the same IV; decryptBase64 must return null rather
        // than throw or return garbled text.
        byte[] sealed = jdkAes("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE,
                "other-key-16byte".getBytes(StandardCharsets.US_ASCII), iv, TEXT.getBytes(StandardCharsets.UTF_8));

        assertNull(AesCipher.decryptBase64(Base64.encodeToString(sealed, Base64.NO_WRAP),
                "k3y-sixteen-byte", "iv--sixteen-byte"));
    }
}
