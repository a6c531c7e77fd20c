/*
 * Wraps AES encryption and decryption over the platform Cipher API, offering a lazily created
 * singleton for byte-key work and a static helper for Base64 text. The instance methods accept
 * only 32-byte keys, use the named "BC" provider in ECB mode with PKCS7 padding, and on any
 * exception print the stack trace and return null. The static method takes a string key, a string
 * IV and Base64 input, decrypts in CBC mode, and returns null on any of the checked exceptions it
 * lists.
 */
package com.zalveren.miaolive.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 */
public class AesCipher {

    private static AesCipher instance;

    private AesCipher() {
    }

    public static AesCipher getInstance() {
        // Checks once without the lock and again inside it, so two first callers racing here still
        // create only one instance.
        if (instance == null) {
            synchronized (AesCipher.class) {
                if (instance == null) {
                    instance = new AesCipher();
                }
            }
        }
        return instance;
    }

    /**
     * 加密
     *
     * @param key
     * @param data
     * @return
     */
    public byte[] encryptBytes(byte[] key, byte[] data) {
        byte[] ciphertext = null;
        // A null key or any other length skips the cipher and yields null rather than throwing; a
        // 16-byte key, for instance, returns null.
        if (key != null && key.length == 32) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher;
                cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                // PKCS7 padding rounds up to the next multiple of 16 bytes, so 20 bytes of input
                // give 32 bytes of ciphertext and empty input gives 16.
                ciphertext = cipher.doFinal(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ciphertext;
    }

    /**
     * 加密
     *
     * @param key
     * @param in
     * @return
     */
    public byte[] encryptText(byte[] key, String in) {
        // The text is converted with the platform default charset, so decryptToString must run
        // under the same charset to get it back; a null string throws before the key is checked.
        return encryptBytes(key, in.getBytes());
    }

    /**
     * 解密
     *
     * @param key
     * @param bte
     * @return
     */
    public String decryptToString(byte[] key, byte[] bte) {
        String out = null;
        if (key != null && key.length == 32) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                // The bytes become text with the default charset; a wrong key or damaged input
                // usually fails the padding check and lands in the catch, giving null.
                out = new String(cipher.doFinal(bte));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * AES解密
     *
     * @param data   原始数据
     * @param secret 密码
     * @return 解密后的字符串，null为失败
     */
    public static String decryptBase64(String data, String secret, String iv) {
        try {
            // The ASCII bytes of the secret are the key itself, so it must be 16, 24 or 32
            // characters long; other lengths raise InvalidKeyException and the method returns
            // null.
            byte[] b = secret.getBytes("ASCII");

            SecretKey desKey = new SecretKeySpec(b, "AES");

            Cipher cipher;

            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The IV must come to exactly 16 bytes in the default charset, or init throws and null
            // is returned.
            IvParameterSpec ivs = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, desKey, ivs);
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which none of
            // the catches below handle.
            byte[] ret = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(ret, "utf-8");
        } catch (UnsupportedEncodingException e) {

        } catch (NoSuchAlgorithmException e) {

        } catch (NoSuchPaddingException e) {

        } catch (InvalidKeyException e) {

        } catch (InvalidAlgorithmParameterException e) {

        } catch (IllegalBlockSizeException e) {

        } catch (BadPaddingException e) {

        }
        return null;
    }

}
