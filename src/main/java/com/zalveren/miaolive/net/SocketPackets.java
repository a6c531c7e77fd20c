package com.zalveren.miaolive.net;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * Fixed-layout records read from byte arrays; field names give the offset each value is read from.
 */
public class SocketPackets {

    public static class KeyBlock {
        public int intAt0;
        public byte[] bytesAt4 = new byte[64];
        public int intAt68;

        public static int SIZE = 72;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            ByteUtils.copyBytes(d, 4, bytesAt4, 0, bytesAt4.length);
            intAt68 = ByteUtils.readInt(d, 68);
        }
    }

    public static class ConfigRecord {
        public int intAt0;
        public int intAt4;
        public int intAt8;
        public int intAt12;
        public int intAt16;

        public static int SIZE = 12;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            intAt4 = ByteUtils.readInt(d, 4);
            intAt8 = ByteUtils.readInt(d, 8);
            intAt12 = ByteUtils.readInt(d, 12);
            intAt16 = ByteUtils.readInt(d, 16);
        }
    }

    public static class SessionInfo {
        public int intAt0;
        public byte[] bytesAt4 = new byte[64];
        public int intAt68;
        public byte[] bytesAt72 = new byte[128];
        public int intAt200;
        public int intAt204;
        public byte[] bytesAt208 = new byte[200];
        public int intAt408;
        public int intAt412;
        public int intAt416;
        public int intAt420;

        public static int SIZE = 424;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            int off = 4;
            ByteUtils.copyBytes(d, off, bytesAt4, 0, bytesAt4.length); off += 64;
            intAt68 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bytesAt72, 0, bytesAt72.length); off += 128;
            intAt200 = ByteUtils.readInt(d, off); off += 4;
            intAt204 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bytesAt208, 0, bytesAt208.length); off += 200;
            intAt408 = ByteUtils.readInt(d, off); off += 4;
            intAt412 = ByteUtils.readInt(d, off); off += 4;
            intAt416 = ByteUtils.readInt(d, off); off += 4;
            intAt420 = ByteUtils.readInt(d, off);
            if (intAt420 == 0) intAt420 = 1; // default to 1 if zero
        }
    }

    public static class LargeHeader {
        public int intAt0;
        public int intAt4;
        public byte[] bytesAt8 = new byte[200];
        public int intAt208;
        public int intAt212;
        public byte[] bytesAt216 = new byte[64];
        public byte[] bytesAt280 = new byte[256];
        public int intAt536;
        public int intAt540;
        public long longAt544;
        public int intAt552;
        public int intAt556;
        public int intAt560;
        public int intAt564;
        public int intAt568;
        public int intAt572;
        public int intAt576;
        public int intAt580;

        public static int SIZE = 572;

        public void parse(byte[] d) {
            int off = 0;
            intAt0 = ByteUtils.readInt(d, off); off += 4;
            intAt4 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bytesAt8, 0, bytesAt8.length); off += 200;
            intAt208 = ByteUtils.readInt(d, off); off += 4;
            intAt212 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bytesAt216, 0, bytesAt216.length); off += 64;
            ByteUtils.copyBytes(d, off, bytesAt280, 0, bytesAt280.length); off += 256;
            intAt536 = ByteUtils.readInt(d, off); off += 4;
            intAt540 = ByteUtils.readInt(d, off); off += 4;
            longAt544 = ByteUtils.readLong(d, off); off += 8;
            intAt552 = ByteUtils.readInt(d, off); off += 4;
            intAt556 = ByteUtils.readInt(d, off); off += 4;
            intAt560 = ByteUtils.readInt(d, off); off += 4;
            intAt564 = ByteUtils.readInt(d, off); off += 4;
            intAt568 = ByteUtils.readInt(d, off); off += 4;
            intAt572 = ByteUtils.readInt(d, off); off += 4;
            intAt576 = ByteUtils.readInt(d, off); off += 4;
            intAt580 = ByteUtils.readInt(d, off);
        }
    }

    public static class ExtendedSession {
        public int intAt0;
        public byte[] bytesAt4 = new byte[64];
        public int intAt68;
        public byte[] bytesAt72 = new byte[128];
        public int intAt200;
        public int intAt204;
        public byte[] bytesAt208 = new byte[200];
        public int intAt408;
        public int intAt412;
        public int intAt416;
        public long longAt420;
        public byte[] bytesAt428 = new byte[64];
        public int intAt492;
        public int intAt496;
        public byte[] bytesAt500 = new byte[200];

        public static int SIZE = 700;

        public void parse(byte[] d) {
            int off = 0;
            intAt0 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bytesAt4, 0, bytesAt4.length); off += 64;
            intAt68 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bytesAt72, 0, bytesAt72.length); off += 128;
            intAt200 = ByteUtils.readInt(d, off); off += 4;
            intAt204 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bytesAt208, 0, bytesAt208.length); off += 200;
            intAt408 = ByteUtils.readInt(d, off); off += 4;
            intAt412 = ByteUtils.readInt(d, off); off += 4;
            intAt416 = ByteUtils.readInt(d, off); off += 4;
            longAt420 = ByteUtils.readLong(d, off); off += 8;
            ByteUtils.copyBytes(d, off, bytesAt428, 0, bytesAt428.length); off += 64;
            intAt492 = ByteUtils.readInt(d, off); off += 4;
            intAt496 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bytesAt500, 0, bytesAt500.length);
        }
    }

    public static class FourIntHeader {
        public int intAt0;
        public int intAt4;
        public int intAt8;
        public int intAt12;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            intAt4 = ByteUtils.readInt(d, 4);
            intAt8 = ByteUtils.readInt(d, 8);
            intAt12 = ByteUtils.readInt(d, 12);
        }
    }

    public static class PacketFrame {
        public int first;
        public int second;
        public int third;
        public byte[] data;
        public int last;
    }

    public static class ProbeHeader {
        public int intAt0;
        public int intAt4;
        public int intAt8;
        public int intAt12;
        public int intAt16;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            intAt4 = ByteUtils.readInt(d, 4);
            intAt8 = ByteUtils.readInt(d, 8);
            intAt12 = ByteUtils.readInt(d, 12);
            intAt16 = ByteUtils.readInt(d, 16);
        }
    }

    public static class FourIntRecord {
        public int intAt0;
        public int intAt4;
        public int intAt8;
        public int intAt12;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            intAt4 = ByteUtils.readInt(d, 4);
            intAt8 = ByteUtils.readInt(d, 8);
            intAt12 = ByteUtils.readInt(d, 12);
        }
    }

    public static class SixIntHeader {
        public int intAt0;
        public int intAt20;
        public int intAt4;
        public int intAt8;
        public int intAt12;
        public int intAt16;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            intAt4 = ByteUtils.readInt(d, 4);
            intAt8 = ByteUtils.readInt(d, 8);
            intAt12 = ByteUtils.readInt(d, 12);
            intAt16 = ByteUtils.readInt(d, 16);
            intAt20 = ByteUtils.readInt(d, 20);
        }
    }

    public static class SevenIntHeader {
        public int intAt0;
        public int intAt4;
        public int intAt8;
        public int intAt12;
        public int intAt16;
        public int intAt20;
        public int intAt24;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            intAt4 = ByteUtils.readInt(d, 4);
            intAt8 = ByteUtils.readInt(d, 8);
            intAt12 = ByteUtils.readInt(d, 12);
            intAt16 = ByteUtils.readInt(d, 16);
            intAt20 = ByteUtils.readInt(d, 20);
            intAt24 = ByteUtils.readInt(d, 24);
        }
    }

    public static class BlockWithTable {
        public int intAt0;
        public int intAt4;
        public int intAt8;
        public int intAt12;
        public byte[] bytesAt16 = new byte[256];

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            intAt4 = ByteUtils.readInt(d, 4);
            intAt8 = ByteUtils.readInt(d, 8);
            intAt12 = ByteUtils.readInt(d, 12);
            ByteUtils.copyBytes(d, 16, bytesAt16, 0, bytesAt16.length);
        }
    }
}
