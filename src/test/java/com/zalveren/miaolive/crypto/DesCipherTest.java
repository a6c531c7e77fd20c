/*
 * Checks DesCipher.encrypt against the JDK's DES in CBC mode with PKCS5 padding, using the 8-byte
 * key as its own IV and writing the output as upper-case hex. It also checks that decrypt inverts
 * encrypt, and that a key under 8 bytes leaves the text as it was.
 */
package com.zalveren.miaolive.crypto;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class DesCipherTest {

    /**
     * Exactly 8 ASCII bytes, the DES key size, which also fills the 8-byte CBC IV.
     */
    private static final String KEY = "SIGN_KEY";
    private static final String SOURCE = "useridx=42&time=1700000000000";

    @Test
    public void encryptIsDesCbcWithTheKeyAsIvInUpperCaseHex() throws Exception {
        byte[] key = KEY.getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", "SunJCE");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(SOURCE.getBytes(StandardCharsets.US_ASCII))) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed "FF". %02X pads
            // to two digits, so 10 prints "0A".
            hex.append(String.format("%02X", b & 0xff));
        }

        assertEquals(hex.toString(), DesCipher.encrypt(KEY, SOURCE));
    }

    @Test
    public void decryptReadsBackWhatEncryptWrote() {
        assertEquals(SOURCE, DesCipher.decrypt(KEY, DesCipher.encrypt(KEY, SOURCE)));
    }

    @Test
    public void aKeyShorterThan8BytesLeavesTheTextUnchanged() {
        // "short" is 5 bytes, under the 8 DES needs, and encrypt must return the source unchanged.
        assertEquals(SOURCE, DesCipher.encrypt("short", SOURCE));
    }
}
