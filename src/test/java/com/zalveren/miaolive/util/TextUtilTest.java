package com.zalveren.miaolive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void countsStayWholeBelowAThousandThenTakeKAndFromAMillionM() {
        assertEquals("999", TextUtil.formatCountK(999));
        assertEquals("1.5K", TextUtil.formatCountK(1500));
        assertEquals("1.5K", TextUtil.formatCountKM(1500));
        assertEquals("2.5M", TextUtil.formatCountKM(2500000));
    }

    @Test
    public void usernameIsFourToSixteenLettersDigitsOrUnderscores() {
        assertTrue(TextUtil.isValidUsername("ab_1"));
        assertTrue(TextUtil.isValidUsername("abcdefghij123456"));
        assertFalse(TextUtil.isValidUsername("abc"));
        assertFalse(TextUtil.isValidUsername("abcdefghij1234567"));
        assertFalse(TextUtil.isValidUsername("ab-cd"));
    }

    @Test
    public void passwordCodeIsSixToSixteenLettersOrDigits() {
        assertTrue(TextUtil.isValidAlnumCode("abc123"));
        assertFalse(TextUtil.isValidAlnumCode("abc12"));
        assertFalse(TextUtil.isValidAlnumCode("abc_123"));
        assertFalse(TextUtil.isValidAlnumCode("abcdefghij1234567"));
        assertFalse(TextUtil.isValidAlnumCode(null));
    }

    @Test
    public void emailNeedsANameAnAtAndADottedDomain() {
        assertTrue(TextUtil.isValidEmail(" a.b+c@mail.example.io "));
        assertFalse(TextUtil.isValidEmail("a@localhost"));
        assertFalse(TextUtil.isValidEmail("a b@mail.io"));
        assertFalse(TextUtil.isValidEmail("mail.io"));
    }

    @Test
    public void urlParamIsTheDecodedQueryValueOrEmpty() {
        String url = "https://pages.example/pop?value=c2NhbGU9MC41%3D&x=1";
        assertEquals("c2NhbGU9MC41=", TextUtil.getUrlParam(url, "value"));
        assertEquals("", TextUtil.getUrlParam(url, "type"));
    }

    @Test
    public void findValueByKeyReadsKeyEqualsOrColonPartsAndGivesEmptyWhenAbsent() {
        String text = "types=9| scale=0.5 |type:3";
        assertEquals("0.5", TextUtil.findValueByKey("\\|", "scale", text));
        assertEquals("3", TextUtil.findValueByKey("\\|", "type", text));
        assertEquals("", TextUtil.findValueByKey("\\|", "size", text));
    }

    @Test
    public void adTokenCarriesTheUserIdxTheMd5OfThePasswordAndTheType() {
        assertEquals("?useridx=42&token=900150983cd24fb0d6963f7d28e17f72&type=2",
                TextUtil.buildAdToken(42, "abc", 2));
    }

    @Test
    public void httpFlvAddressBecomesRtmpKeepingItsQueryAndOthersStay() {
        assertEquals("rtmp://cdn.example/live/room1?k=1", TextUtil.toRtmpUrl("http://cdn.example/live/room1.flv?k=1"));
        assertEquals("rtmp://cdn.example/live/room1", TextUtil.toRtmpUrl(" HTTPS://cdn.example/live/room1.FLV"));
        assertEquals("http://cdn.example/live/room1.m3u8", TextUtil.toRtmpUrl("http://cdn.example/live/room1.m3u8"));
        assertEquals("rtmp://cdn.example/live/room1", TextUtil.toRtmpUrl("rtmp://cdn.example/live/room1"));
    }

    @Test
    public void escapedTextTravelsAsAsciiAndReadsBackTheSame() {
        String escaped = TextUtil.toUnicodeEscaped("Win 大奖!");
        assertEquals("Win \\u5927\\u5956!", escaped);
        assertEquals("Win 大奖!", TextUtil.unescapeUnicode(escaped));
        assertEquals("a\\u12 \\uZZZZ", TextUtil.unescapeUnicode("a\\u12 \\uZZZZ"));
    }

    @Test
    public void socketStringEndsAtTheFirstNulAndIsUtf8() {
        byte[] name = new byte[16];
        byte[] text = "猫 cat".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, name, 0, text.length);
        name[text.length + 1] = 'x';
        assertEquals("猫 cat", TextUtil.bytesToString(name));
        assertEquals("", TextUtil.bytesToString(null));
    }

    @Test
    public void namesAndSignaturesLoseControlCharactersOnly() {
        assertEquals("Mi mi 猫", TextUtil.stripSpecialChar("Mi\n mi\t\u0000 猫"));
    }
}
