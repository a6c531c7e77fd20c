package com.zalveren.miaolive.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {

    @Test
    public void md5IsThe32LowerCaseHexDigitsOfTheDigest() {
        // RFC 1321 test suite values; the first keeps its 0x00 byte as "00".
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", Md5Util.md5("message digest"));
    }

    @Test
    public void encryptIsTheMd5OfThePassword() {
        // The password hash the socket login and the game URL token send.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.encrypt("abc"));
    }
}
