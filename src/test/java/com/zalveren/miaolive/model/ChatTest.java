/*
 * Checks that Chat copies a socket PacketFrame's sender, receiver and type, and how it cuts the
 * text out of the frame's content using the frame's length.
 */
package com.zalveren.miaolive.model;

import static org.junit.Assert.assertEquals;

import com.zalveren.miaolive.net.SocketPackets;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ChatTest {

    /**
     * Sender 11 and receiver 22 are fixed, so only type, content and length vary between cases.
     */
    private static Chat chat(int type, String content, int length) {
        SocketPackets.PacketFrame frame = new SocketPackets.PacketFrame();
        frame.type = type;
        frame.fromIdx = 11;
        frame.toIdx = 22;
        frame.content = content.getBytes(StandardCharsets.UTF_8);
        frame.length = length;
        return new Chat(frame);
    }

    @Test
    public void socketFrameOfType1IsAPrivateMessageAndAnyOtherAPublicChat() {
        Chat pm = chat(1, "hi", 2);
        // Frame type 1 maps to 273; type 0 maps to 272.
        assertEquals(273, pm.getType());
        assertEquals(11, pm.getFromUserIdx());
        assertEquals(22, pm.getToUserIdx());
        assertEquals(272, chat(0, "hi", 2).getType());
    }

    @Test
    public void textIsTheFirstLengthBytesOrAllOfThemWhenLengthIsOutOfRange() {
        // Length 5 keeps "hello" and drops the NULs and junk after it. Length 0, or 99 (past the 7
        // content bytes), falls back to the whole content with its trailing NULs trimmed.
        assertEquals("hello", chat(0, "hello\0\0junk", 5).getContent());
        assertEquals("hello", chat(0, "hello\0\0", 0).getContent());
        assertEquals("hello", chat(0, "hello\0\0", 99).getContent());
    }
}
