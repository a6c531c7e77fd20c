/*
 * Decodes little-endian ints, floats, longs and doubles from byte arrays, copies into a
 * destination with the length clamped to its room, and reads trimmed strings. The bounds-checked
 * readers return 0 or an empty string instead of throwing when the range runs past the end.
 */
package com.zalveren.miaolive.util;

/**
 * 字节增强
 *
 */
public class ByteUtils {


    /**
     * buf[pos] is the lowest byte, so {0x01,0x02,0x03,0x04} gives 0x04030201; a short buffer
     * returns 0, the same as an encoded zero.
     */
    public static int readInt(byte[] buf, int pos) {
        if (pos + 4 > buf.length)
            return 0;
        int result = 0;
        // Masking with 0xFF stops negative bytes from sign-extending into the higher bits.
        result = result | (buf[pos + 3] & 0xFF);
        result = result << 8;
        result = result | (buf[pos + 2] & 0xFF);
        result = result << 8;
        result = result | (buf[pos + 1] & 0xFF);
        result = result << 8;
        result = result | (buf[pos] & 0xFF);
        return result;
    }

    /**
     * Same byte order as readInt, with each byte shifted straight into place, then the bits
     * reinterpreted as an IEEE 754 float.
     */
    public static float readFloat(byte buf[], int pos) {
        if (pos + 4 > buf.length)
            return 0.0f;
        int result = 0;
        result = result | (buf[pos] & 0xFF);
        result = result | ((buf[pos + 1] & 0xFF) << 8);
        result = result | ((buf[pos + 2] & 0xFF) << 16);
        result = result | ((buf[pos + 3] & 0xFF) << 24);
        return Float.intBitsToFloat(result);
    }

    /**
     * Eight-byte counterpart of readInt; returns 0 when fewer than 8 bytes remain after pos.
     */
    public static long readLong(byte buf[], int pos) {
        if (pos + 8 > buf.length)
            return 0;

        long result = 0;
        result = result | (buf[pos + 7] & 0xFF);
        result = result << 8;
        result = result | (buf[pos + 6] & 0xFF);
        result = result << 8;
        result = result | (buf[pos + 5] & 0xFF);
        result = result << 8;
        result = result | (buf[pos + 4] & 0xFF);
        result = result << 8;
        result = result | (buf[pos + 3] & 0xFF);
        result = result << 8;
        result = result | (buf[pos + 2] & 0xFF);
        result = result << 8;
        result = result | (buf[pos + 1] & 0xFF);
        result = result << 8;
        result = result | (buf[pos] & 0xFF);
        return result;
    }

    /**
     * No bounds check: fewer than 8 bytes after pos throws ArrayIndexOutOfBoundsException; byte i
     * lands at bit 8*i, the same little-endian layout as readLong.
     */
    public static double readDouble(byte buf[], int pos) {
        byte byte_temp[] = new byte[8];
        int index = 0, i;
        for (i = pos; i < (pos + 8); i++) {
            byte_temp[index] = buf[i];
            index++;
        }
        long value = 0;
        for (i = 0; i < 64; i += 8)
            value |= ((long) (0xff & byte_temp[i / 8])) << i;
        return Double.longBitsToDouble(value);
    }

    public static boolean copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {

        if (src == null || dst == null)
            return false;
        int end = length + dstPos;
        // Clamps to the room left in dst, e.g. dst length 10, dstPos 6, length 8 gives end 14 and
        // length 4; false when dstPos is at or past the end, and a source shorter than srcPos +
        // length makes arraycopy throw.
        if (end >= dst.length) {
            length = dst.length - dstPos;
            if (length <= 0)
                return false;
        }
        System.arraycopy(src, srcPos, dst, dstPos, length);
        return true;

    }


    public static String readString(byte[] data, int start, int len) {
        if (data != null && data.length > 0 && data.length >= start) {
            if (data.length < (start + len))
                // Error !
                return "";
            // Decodes with the platform default charset and trims leading and trailing whitespace.
            String dest = new String(data, start, len);
            return dest.trim();
        }
        return "";
    }
}
