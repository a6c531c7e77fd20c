/*
 * Encrypts and decrypts strings with DES in CBC mode, writing the ciphertext as uppercase hex so
 * it can travel as text. The bytes of the key string serve both to build the DES key and as the
 * IV, and encrypt pairs with decrypt through the private helpers toHex and fromHex. On any
 * exception each method prints the trace and returns its input unchanged, while null input gives
 * null.
 */
package com.zalveren.miaolive.crypto;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密
 */
public class DesCipher {

    /**
     * 加密
     *
     * @param strKey
     * @param toEncryptString
     * @return String
     * @Description 使用 DES 算法加密字符串
     */
    public static String encrypt(String strKey, String toEncryptString) {
        if (toEncryptString == null) return null;
        try {
            // DES 要求密钥的长度不少于64位，否则抛出InvalidKeyException
            DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // A DES CBC IV must be 8 bytes and DESKeySpec needs at least 8, so the key string must
            // be exactly 8 bytes; any other length makes a call fail and return the input
            // unchanged.
            IvParameterSpec iv = new IvParameterSpec(strKey.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
            byte[] encryptedData = cipher.doFinal(toEncryptString.getBytes());
            return toHex(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning the plaintext on failure means the result alone does not show whether
            // encryption happened.
            return toEncryptString;
        }
    }

    /**
     * 解密
     *
     * @param strKey
     * @param toDecryptString
     * @return String
     * @Description 使用 DES 算法解密字符串
     */
    public static String decrypt(String strKey, String toDecryptString) {
        if (toDecryptString == null) return null;
        try {
            // DES 要求密钥的长度不少于64位，否则抛出InvalidKeyException
            DESKeySpec desKeySpec = new DESKeySpec(strKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(strKey.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
            // The hex text is turned back into ciphertext bytes first; an odd length or a non-hex
            // character throws, and the hex string comes back as is.
            byte[] decryptedData = cipher.doFinal(fromHex(toDecryptString.getBytes()));

            return new String(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            return toDecryptString;
        }
    }

    private static String toHex(byte[] buf) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; buf != null && i < buf.length; i++) {
            // Masking with 0xff keeps negative bytes positive, so -1 becomes ff rather than
            // ffffffff.
            String hex = Integer.toHexString(buf[i] & 0xff);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        // Locale.CHINA fixes only the casing rules: the digits a to f become A to F, so the bytes
        // {0x0a, 0xff} give 0AFF.
        return builder.toString().toUpperCase(Locale.CHINA);
    }

    private static byte[] fromHex(byte[] src) {
        if (src.length % 2 != 0) throw new IllegalArgumentException();
        byte[] buf = new byte[src.length / 2];
        for (int i = 0; i < src.length; i += 2) {
            // Reads two characters per step, so "0AFF" yields the bytes 0x0a and 0xff; parseInt
            // accepts either case.
            String inputHex = new String(src, i, 2);
            buf[i / 2] = (byte) Integer.parseInt(inputHex, 16);
        }
        return buf;
    }
}
