/*
 * Checks that WeekStar.fillBuffer reads a little-endian int user index followed by a zero-padded
 * icon URL field.
 */
package com.zalveren.miaolive.model;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WeekStarTest {

    @Test
    public void recordIsTheUserIdxThenA256ByteIconUrl() {
        // 260 bytes are 4 for the user index plus 256 for the URL; the unused part of the URL
        // field stays zero.
        ByteBuffer b = ByteBuffer.allocate(260).order(ByteOrder.LITTLE_ENDIAN).putInt(4321);
        b.put("http://img.example/star.png".getBytes(StandardCharsets.UTF_8));
        WeekStar star = new WeekStar();
        star.fillBuffer(b.array());
        assertEquals(4321, star.getUserId());
        assertEquals("http://img.example/star.png", star.getIconUrl());
    }
}
