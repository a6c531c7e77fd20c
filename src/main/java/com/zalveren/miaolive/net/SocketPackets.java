/*
 * Mirrors the native socket library's binary records as plain Java holders, one nested class per
 * layout. Each parse method reads fields at fixed byte offsets counted from index 0 of the array
 * it gets, so a record sitting inside a longer buffer must be copied out first. Text fields stay
 * raw byte arrays with their padding; nothing here decodes or trims them, and no method checks the
 * array's length.
 */
package com.zalveren.miaolive.net;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * Fixed-layout records handed up by the native socket library: little-endian ints and longs, strings
 * as fixed-size NUL-padded byte arrays. A field no caller reads keeps a name that gives its offset.
 */
public class SocketPackets {

    /**
     * 72 bytes: one red-packet rank record of onNotifyRedPackageResult (resultRank holds rCount
     * of them, stride sendContent / rCount).
     */
    public static class KeyBlock {
        /**
         * Offset 0. The nickname follows at 4 and the cash at 68, giving 4 + 64 + 4 = 72 bytes.
         */
        public int userIdx;
        public byte[] nicknameBytes = new byte[64];
        public int cash;

        /**
         * The stride of one rank record. With 3 ranks in 216 bytes, the second record starts at 72
         * and the third at 144.
         */
        public static int SIZE = 72;

        /**
         * Copies all 64 nickname bytes, padding included.
         */
        public void parse(byte[] d) {
            userIdx = ByteUtils.readInt(d, 0);
            ByteUtils.copyBytes(d, 4, nicknameBytes, 0, nicknameBytes.length);
            cash = ByteUtils.readInt(d, 68);
        }
    }

    /**
     * 20 bytes: the payload of onNotifyExtraLoginInfo.
     */
    public static class ConfigRecord {
        public int intAt0;
        /**
         * gradeLevel, curExp and nextExp sit at 4, 8 and 12, the same offsets FourIntHeader uses
         * after its userIdx.
         */
        public int gradeLevel;
        public int curExp;
        public int nextExp;
        public int checkHeadStatus;

        public static int SIZE = 20;

        public void parse(byte[] d) {
            intAt0 = ByteUtils.readInt(d, 0);
            gradeLevel = ByteUtils.readInt(d, 4);
            curExp = ByteUtils.readInt(d, 8);
            nextExp = ByteUtils.readInt(d, 12);
            checkHeadStatus = ByteUtils.readInt(d, 16);
        }
    }

    /**
     * 424 bytes: one room user; onInitUserList holds nOnline of them (stride sendContent / nOnline),
     * onNotifyUserEnterRoom one.
     */
    public static class SessionInfo {
        /**
         * Layout: idx 0, nickname 4–67, level 68, sign 72–199, fansNum 200, followNum 204, photo
         * 208–407, sex 408, then micState, led and grandLevel at 412, 416 and 420.
         */
        public int userIdx;
        public byte[] nickname = new byte[64];
        public int level;
        public byte[] sign = new byte[128];
        public int fansNum;
        public int followNum;
        public byte[] photo = new byte[200];
        public int sex;
        public int micState;
        public int led;
        public int grandLevel;

        /**
         * The stride of one user. With nOnline 5 and sendContent 2120, the stride is 424 and the
         * fourth user starts at 3 × 424 = 1272.
         */
        public static int SIZE = 424;

        public void parse(byte[] d) {
            userIdx = ByteUtils.readInt(d, 0);
            // off grows by each field's width, so every read starts where the previous field
            // ended. Changing one width shifts every later field.
            int off = 4;
            ByteUtils.copyBytes(d, off, nickname, 0, nickname.length); off += 64;
            level = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, sign, 0, sign.length); off += 128;
            fansNum = ByteUtils.readInt(d, off); off += 4;
            followNum = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, photo, 0, photo.length); off += 200;
            sex = ByteUtils.readInt(d, off); off += 4;
            micState = ByteUtils.readInt(d, off); off += 4;
            led = ByteUtils.readInt(d, off); off += 4;
            grandLevel = ByteUtils.readInt(d, off);
            // A record with 0 at offset 420 therefore parses as 1. Any other value, negatives
            // included, passes through unchanged.
            if (grandLevel == 0) grandLevel = 1; // default to 1 if zero
        }
    }

    /**
     * 584 bytes: one phone (mic) user; onInitPhoneList holds count of them (stride sendContent /
     * count), onNotifyFirstCreateRoom a 4-byte count followed by them.
     */
    public static class LargeHeader {
        /**
         * userIdx and starLevel fill bytes 0–7. Then photo takes 8–207, level 208, dwTime 212,
         * nickname 216–279 and liveFlv 280–535.
         */
        public int userIdx;
        public int starLevel;
        public byte[] photo = new byte[200];
        public int level;
        public int dwTime;
        public byte[] nickname = new byte[64];
        public byte[] liveFlv = new byte[256];
        public int online;
        public int audioState;
        public long cashCount;
        public int micState;
        public int babyCount;
        public int signedAnchor;
        public int isInMgGlobal;
        public int isInSign;
        public int canNotSee;
        public int passwordFlag;
        public int intAt580;

        /**
         * For onNotifyFirstCreateRoom the records start after the 4-byte count, so record i begins
         * at 4 + 584 × i; the second is at 588.
         */
        public static int SIZE = 584;

        public void parse(byte[] d) {
            int off = 0;
            userIdx = ByteUtils.readInt(d, off); off += 4;
            starLevel = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, photo, 0, photo.length); off += 200;
            level = ByteUtils.readInt(d, off); off += 4;
            dwTime = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, nickname, 0, nickname.length); off += 64;
            ByteUtils.copyBytes(d, off, liveFlv, 0, liveFlv.length); off += 256;
            online = ByteUtils.readInt(d, off); off += 4;
            audioState = ByteUtils.readInt(d, off); off += 4;
            // This is the only 8-byte step: cashCount spans 544–551, so micState lands at 552 and
            // the last int at 580.
            cashCount = ByteUtils.readLong(d, off); off += 8;
            micState = ByteUtils.readInt(d, off); off += 4;
            babyCount = ByteUtils.readInt(d, off); off += 4;
            signedAnchor = ByteUtils.readInt(d, off); off += 4;
            isInMgGlobal = ByteUtils.readInt(d, off); off += 4;
            isInSign = ByteUtils.readInt(d, off); off += 4;
            canNotSee = ByteUtils.readInt(d, off); off += 4;
            passwordFlag = ByteUtils.readInt(d, off); off += 4;
            intAt580 = ByteUtils.readInt(d, off);
        }
    }

    /**
     * 700 bytes: the payload of onLoginSuccess; the parsed record itself is posted as the login
     * event.
     */
    public static class ExtendedSession {
        /**
         * The first 412 bytes, from idx through sex, use the same offsets as SessionInfo; from 412
         * on the two layouts differ.
         */
        public int idx;
        public byte[] nickname = new byte[64];
        public int level;
        public byte[] sign = new byte[128];
        public int fansNum;
        public int followNum;
        public byte[] photo = new byte[200];
        public int sex;
        public int intAt412;
        public int led;
        /**
         * longAt420 takes 8 bytes at 420. That puts uid at 428–491, phoneType at 492, intAt496 at
         * 496 and bigPic at 500–699, ending exactly at SIZE.
         */
        public long longAt420;
        public byte[] uid = new byte[64];
        public int phoneType;
        public int intAt496;
        public byte[] bigPic = new byte[200];

        public static int SIZE = 700;

        public void parse(byte[] d) {
            int off = 0;
            idx = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, nickname, 0, nickname.length); off += 64;
            level = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, sign, 0, sign.length); off += 128;
            fansNum = ByteUtils.readInt(d, off); off += 4;
            followNum = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, photo, 0, photo.length); off += 200;
            sex = ByteUtils.readInt(d, off); off += 4;
            intAt412 = ByteUtils.readInt(d, off); off += 4;
            led = ByteUtils.readInt(d, off); off += 4;
            longAt420 = ByteUtils.readLong(d, off); off += 8;
            ByteUtils.copyBytes(d, off, uid, 0, uid.length); off += 64;
            phoneType = ByteUtils.readInt(d, off); off += 4;
            intAt496 = ByteUtils.readInt(d, off); off += 4;
            ByteUtils.copyBytes(d, off, bigPic, 0, bigPic.length);
        }
    }

    /**
     * 16 bytes: the payload of onNotifyUpdateUserExp.
     */
    public static class FourIntHeader {
        /**
         * There is no SIZE constant here; parse reads four ints from offsets 0 to 15.
         */
        public int userIdx;
        public int gradeLevel;
        public int curExp;
        public int nextExp;

        public void parse(byte[] d) {
            userIdx = ByteUtils.readInt(d, 0);
            gradeLevel = ByteUtils.readInt(d, 4);
            curExp = ByteUtils.readInt(d, 8);
            nextExp = ByteUtils.readInt(d, 12);
        }
    }

    /**
     * Not parsed: onChat fills it from its arguments (nPacketKey, nFromIdx, nToIdx, content,
     * sendContent); RoomActivity fills one for each system message it re-posts as a chat.
     */
    public static class PacketFrame {
        public int type;
        public int fromIdx;
        public int toIdx;
        /**
         * Left null until it is assigned. Unlike the parsed records, no buffer is allocated here,
         * so its size is whatever the filler supplies.
         */
        public byte[] content;
        /**
         * A separate count from content's array length; nothing in this class ties the two
         * together.
         */
        public int length;
    }

    /**
     * 20 bytes: the payload of onDefaultMessage type 20101 (the same layout onNotifyUserRecvGift
     * hands to Gift(byte[])).
     */
    public static class GiftPacket {
        /**
         * Five consecutive ints at 0, 4, 8, 12 and 16, read in declaration order.
         */
        public int fromUserIdx;
        public int toUserIdx;
        public int giftId;
        public int count;
        public int giftType;

        public void parse(byte[] d) {
            fromUserIdx = ByteUtils.readInt(d, 0);
            toUserIdx = ByteUtils.readInt(d, 4);
            giftId = ByteUtils.readInt(d, 8);
            count = ByteUtils.readInt(d, 12);
            giftType = ByteUtils.readInt(d, 16);
        }
    }

    /**
     * 16 bytes: the payload of onRecvUpMicRequest.
     */
    public static class FourIntRecord {
        /**
         * Same 16-byte four-int shape as FourIntHeader, but the fields hold different values, so
         * the two are not interchangeable.
         */
        public int fromIdx;
        public int toIdx;
        public int inviteType;
        public int result;

        public void parse(byte[] d) {
            fromIdx = ByteUtils.readInt(d, 0);
            toIdx = ByteUtils.readInt(d, 4);
            inviteType = ByteUtils.readInt(d, 8);
            result = ByteUtils.readInt(d, 12);
        }
    }

    /**
     * 24 bytes: the payload of onLuckyWin.
     */
    public static class SixIntHeader {
        /**
         * Declaration order differs from payload order: winCount is declared second but is read
         * from offset 20, the last int, while toUserIdx comes from 4 and giftId from 8.
         */
        public int fromUserIdx;
        public int winCount;
        public int toUserIdx;
        public int giftId;
        public int intAt12;
        public int intAt16;

        /**
         * Reads follow the offsets, not the field list. To move or add a field, change the offset
         * here; reordering the declarations alone changes nothing.
         */
        public void parse(byte[] d) {
            fromUserIdx = ByteUtils.readInt(d, 0);
            toUserIdx = ByteUtils.readInt(d, 4);
            giftId = ByteUtils.readInt(d, 8);
            intAt12 = ByteUtils.readInt(d, 12);
            intAt16 = ByteUtils.readInt(d, 16);
            winCount = ByteUtils.readInt(d, 20);
        }
    }

    /**
     * 28 bytes: the payload of onNotifyDownMicSuccess.
     */
    public static class SevenIntHeader {
        /**
         * Seven consecutive ints at offsets 0 to 24, read in declaration order.
         */
        public int fromIdx;
        public int archorId;
        public int crashCount;
        public int giftCount;
        public int liveTime;
        public int userCount;
        public int validTime;

        public void parse(byte[] d) {
            fromIdx = ByteUtils.readInt(d, 0);
            archorId = ByteUtils.readInt(d, 4);
            crashCount = ByteUtils.readInt(d, 8);
            giftCount = ByteUtils.readInt(d, 12);
            liveTime = ByteUtils.readInt(d, 16);
            userCount = ByteUtils.readInt(d, 20);
            validTime = ByteUtils.readInt(d, 24);
        }
    }

    /**
     * 272 bytes: the payload of onNotifyUpMicSuccess.
     */
    public static class BlockWithTable {
        /**
         * Four ints fill bytes 0–15, then playFlv takes 16–271: 16 + 256 = 272 bytes.
         */
        public int fromIdx;
        public int toIdx;
        public int nType;
        public int ret;
        public byte[] playFlv = new byte[256];

        public void parse(byte[] d) {
            fromIdx = ByteUtils.readInt(d, 0);
            toIdx = ByteUtils.readInt(d, 4);
            nType = ByteUtils.readInt(d, 8);
            ret = ByteUtils.readInt(d, 12);
            // The stream bytes are copied raw with their NUL padding; nothing here trims them or
            // turns them into a string.
            ByteUtils.copyBytes(d, 16, playFlv, 0, playFlv.length);
        }
    }
}
