package com.zalveren.miaolive.util;

import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zalveren.miaolive.crypto.Md5Util;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: socket string decoding, count formats, input checks, URL parameters and the
 * token appended to the app's web pages.
 */
public class TextUtil {

    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9_]{4,16}$");
    private static final Pattern ALNUM_CODE = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * The query appended to a web page URL so the page knows the signed-in user:
     * "?useridx=IDX&token=MD5(password)&type=TYPE". type tells the pages apart (banner position,
     * pay method, 0 for the rest).
     */
    public static String buildAdToken(int idx, String password, int type) {
        String token = Md5Util.md5(password == null ? "" : password);
        return "?useridx=" + idx + "&token=" + token + "&type=" + type;
    }

    /**
     * A NUL-terminated UTF-8 string from a socket buffer; the bytes after the first 0 are
     * dropped. Null gives "".
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8).trim();
    }

    /**
     * Finds "key=value" (or "key:value") among the parts of text split by the regex separator.
     * Gives "" when the key is absent.
     */
    public static String findValueByKey(String separator, String key, String text) {
        if (TextUtils.isEmpty(text) || key == null) {
            return "";
        }
        for (String part : text.split(separator)) {
            String item = part.trim();
            for (String assign : new String[]{"=", ":"}) {
                if (item.startsWith(key + assign)) {
                    return item.substring(key.length() + 1).trim();
                }
            }
        }
        return "";
    }

    /**
     * 999 stays "999"; 1500 gives "1.5K".
     */
    public static String formatCountK(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        return new DecimalFormat("0.#").format(count / 1000.0) + "K";
    }

    /**
     * Like formatCountK, and from one million up "1.2M".
     */
    public static String formatCountKM(long count) {
        if (count >= 1000000) {
            return new DecimalFormat("0.#").format(count / 1000000.0) + "M";
        }
        return formatCountK(count);
    }

    /**
     * One digit after the point: 2.25 gives "2.3" (half up).
     */
    public static String formatOneDecimal(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * 1234567 gives "1,234,567".
     */
    public static String formatWithCommas(long value) {
        return new DecimalFormat("#,###").format(value);
    }

    /**
     * The value of a query parameter, or "" when the URL lacks it.
     */
    public static String getUrlParam(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String value = Uri.parse(url).getQueryParameter(name);
        return value == null ? "" : value;
    }

    public static boolean isValidUsername(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }

    /**
     * Letters and digits only, 6 to 16 of them.
     */
    public static boolean isValidAlnumCode(String code) {
        return code != null && ALNUM_CODE.matcher(code).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static String removeWhitespace(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\\s+", "");
    }

    /**
     * Shows text with [0, splitIndex) at firstSizeSp in firstColor and the rest at secondSizeSp in
     * secondColor.
     */
    public static void setPartialStyledText(TextView textView, String text, int splitIndex, int firstSizeSp,
                                            int firstColor, int secondSizeSp, int secondColor) {
        if (textView == null || text == null) {
            return;
        }
        int split = Math.max(0, Math.min(splitIndex, text.length()));
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new AbsoluteSizeSpan(firstSizeSp, true), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(firstColor), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(secondSizeSp, true), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(secondColor), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Drops control characters (line breaks, tabs, NULs) from names, signatures and chat text.
     */
    public static String stripSpecialChar(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * An HTTP-FLV address of a stream ("http://host/app/name.flv") as its RTMP address
     * ("rtmp://host/app/name"); other addresses are returned unchanged.
     */
    public static String toRtmpUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        int schemeEnd = result.indexOf("://");
        if (schemeEnd > 0 && result.substring(0, schemeEnd).toLowerCase(Locale.US).startsWith("http")) {
            String rest = result.substring(schemeEnd + 3);
            int query = rest.indexOf('?');
            String path = query >= 0 ? rest.substring(0, query) : rest;
            if (path.toLowerCase(Locale.US).endsWith(".flv")) {
                result = "rtmp://" + path.substring(0, path.length() - 4) + (query >= 0 ? rest.substring(query) : "");
            }
        }
        return result;
    }

    /**
     * Every character outside ASCII as \\uXXXX, so the text travels as plain ASCII JSON.
     */
    public static String toUnicodeEscaped(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Turns each \\uXXXX back into its character; other text is kept.
     */
    public static String unescapeUnicode(String text) {
        if (text == null || !text.contains("\\u")) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2, i + 6)) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int from, int to) {
        if (to > text.length()) {
            return false;
        }
        for (int i = from; i < to; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
