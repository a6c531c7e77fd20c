/*
 * Checks the fixed-layout little-endian record parsers in SocketPackets: each record class has a
 * SIZE, and parse(byte[]) reads ints, longs and fixed-width string fields at set offsets. Text
 * fields are compared after TextUtil.bytesToString, so padding zeros are not part of the expected
 * strings.
 */
package com.zalveren.miaolive.net;

import static org.junit.Assert.assertEquals;

import com.zalveren.miaolive.util.TextUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Each record is read from a buffer of its SIZE whose every int holds its own offset, with the
 * strings written over it, so a field read at the wrong place, or past a SIZE that is too short,
 * shows up as a wrong number.
 */
public class SocketPacketsTest {

    /**
     * Writes every 4-byte-aligned offset as its own value, so a parsed int of 68 came from offset
     * 68. A tail shorter than 4 bytes stays zero.
     */
    private static ByteBuffer record(int size) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        for (int off = 0; off + 4 <= size; off += 4) {
            b.putInt(off, off);
        }
        return b;
    }

    /**
     * Pads the field with zeros up to len; a longer string is cut at len bytes.
     */
    private static void text(ByteBuffer b, int off, int len, String value) {
        byte[] t = value.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < len; i++) {
            b.put(off + i, i < t.length ? t[i] : 0);
        }
    }

    private static String str(byte[] field) {
        return TextUtil.bytesToString(field);
    }

    @Test
    public void roomUserRecordReadsItsFieldsAtTheirOffsetsAndAZeroGradeCountsAsOne() {
        // SessionInfo layout: userIdx at 0, a 64-byte nickname at 4, level at 68, a 128-byte sign
        // at 72, fans and follow counts at 200 and 204, a 200-byte photo at 208, then ints from
        // 408 to 420.
        ByteBuffer b = record(SocketPackets.SessionInfo.SIZE);
        text(b, 4, 64, "Mimi");
        text(b, 72, 128, "hello");
        text(b, 208, 200, "http://img.example/a.jpg");
        SocketPackets.SessionInfo s = new SocketPackets.SessionInfo();
        s.parse(b.array());
        assertEquals(0, s.userIdx);
        assertEquals("Mimi", str(s.nickname));
        assertEquals(68, s.level);
        assertEquals("hello", str(s.sign));
        assertEquals(200, s.fansNum);
        assertEquals(204, s.followNum);
        assertEquals("http://img.example/a.jpg", str(s.photo));
        assertEquals(408, s.sex);
        assertEquals(412, s.micState);
        assertEquals(416, s.led);
        assertEquals(420, s.grandLevel);

        // With a zero at the grand-level offset, the parser gives 1 instead of 0.
        b.putInt(420, 0);
        s.parse(b.array());
        assertEquals(1, s.grandLevel);
    }

    @Test
    public void micUserRecordReadsItsFieldsAtTheirOffsets() {
        // LargeHeader layout: starLevel at 4, a 200-byte photo at 8, level at 208, dwTime at 212,
        // a 64-byte nickname at 216, a 256-byte liveFlv at 280, online at 536, audioState at 540,
        // an 8-byte cashCount at 544, then ints 552 to 580.
        ByteBuffer b = record(SocketPackets.LargeHeader.SIZE);
        text(b, 8, 200, "http://img.example/p.jpg");
        text(b, 216, 64, "Anchor");
        text(b, 280, 256, "rtmp://live.example/app/s1");
        // The long overwrites the ints at 544 and 548, so cashCount must be read as one 8-byte
        // value; 9876543210 does not fit in an int.
        b.putLong(544, 9876543210L);
        SocketPackets.LargeHeader h = new SocketPackets.LargeHeader();
        h.parse(b.array());
        assertEquals(4, h.starLevel);
        assertEquals("http://img.example/p.jpg", str(h.photo));
        assertEquals(208, h.level);
        assertEquals(212, h.dwTime);
        assertEquals("Anchor", str(h.nickname));
        assertEquals("rtmp://live.example/app/s1", str(h.liveFlv));
        assertEquals(536, h.online);
        assertEquals(540, h.audioState);
        assertEquals(9876543210L, h.cashCount);
        assertEquals(552, h.micState);
        assertEquals(556, h.babyCount);
        assertEquals(560, h.signedAnchor);
        assertEquals(572, h.canNotSee);
        assertEquals(576, h.passwordFlag);
        assertEquals(580, h.intAt580);
    }

    @Test
    public void loginRecordReadsItsFieldsAtTheirOffsets() {
        // ExtendedSession: idx at 0 (set to 1234 over the offset), nickname at 4, a 64-byte uid at
        // 428, phoneType at 492 and a 200-byte bigPic at 500. Level, fans, follow, sex and led sit
        // at the same offsets as in SessionInfo.
        ByteBuffer b = record(SocketPackets.ExtendedSession.SIZE);
        b.putInt(0, 1234);
        text(b, 4, 64, "Me");
        text(b, 428, 64, "uid-1");
        text(b, 500, 200, "http://img.example/big.jpg");
        SocketPackets.ExtendedSession e = new SocketPackets.ExtendedSession();
        e.parse(b.array());
        assertEquals(1234, e.idx);
        assertEquals("Me", str(e.nickname));
        assertEquals(68, e.level);
        assertEquals(200, e.fansNum);
        assertEquals(204, e.followNum);
        assertEquals(408, e.sex);
        assertEquals(416, e.led);
        assertEquals("uid-1", str(e.uid));
        assertEquals(492, e.phoneType);
        assertEquals("http://img.example/big.jpg", str(e.bigPic));
    }

    @Test
    public void shortRecordsReadTheirIntsInOrderAndTheLuckyWinCountLast() {
        // KeyBlock has its nickname at 4 and cash at 68.
        ByteBuffer b = record(SocketPackets.KeyBlock.SIZE);
        text(b, 4, 64, "Rich");
        SocketPackets.KeyBlock rank = new SocketPackets.KeyBlock();
        rank.parse(b.array());
        assertEquals("Rich", str(rank.nicknameBytes));
        assertEquals(68, rank.cash);

        SocketPackets.ConfigRecord config = new SocketPackets.ConfigRecord();
        // ConfigRecord reads gradeLevel at 4 and checkHeadStatus at 16.
        config.parse(record(SocketPackets.ConfigRecord.SIZE).array());
        assertEquals(4, config.gradeLevel);
        assertEquals(16, config.checkHeadStatus);

        SocketPackets.SixIntHeader win = new SocketPackets.SixIntHeader();
        // A 24-byte buffer is six ints; winCount is the last, at 20.
        win.parse(record(24).array());
        assertEquals(4, win.toUserIdx);
        assertEquals(8, win.giftId);
        assertEquals(20, win.winCount);

        SocketPackets.BlockWithTable up = new SocketPackets.BlockWithTable();
        // 272 bytes are ret's int at 12 and up to it, plus the 256-byte playFlv at 16.
        ByteBuffer upMic = record(272);
        text(upMic, 16, 256, "http://live.example/s.flv");
        up.parse(upMic.array());
        assertEquals(12, up.ret);
        assertEquals("http://live.example/s.flv", str(up.playFlv));
    }
}
