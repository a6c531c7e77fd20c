/*
 * Checks how Barrage turns each kind of raw room message into a typed barrage. The inputs are a
 * JSON string or plain text, a JSON string paired with a boolean that picks game marquee or
 * upgrade tip, and a byte payload paired with an int kind for a hot-gift win. Each test builds one
 * Barrage and reads its getters, so the expected numbers are the contract the constructors keep.
 */
package com.zalveren.miaolive.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BarrageTest {

    /**
     * This JSON holds type, content, both users and the room keys, but fromUser has no grade,
     * which is why a grand level of 1 is expected below.
     */
    private static final String TRANSFER = "{\"type\":3,\"content\":\"come\",\"fromUser\":{\"idx\":5,\"name\":\"Mi\","
            + "\"level\":12,\"photo\":\"p.jpg\"},\"toUser\":{\"idx\":6,\"name\":\"An\"},\"roomid\":300,"
            + "\"serverid\":2,\"anchoridx\":6}";

    @Test
    public void fullServerMessageTakesTypeUsersAndRoomFromItsJsonAndAMissingGradeCountsAsOne() {
        Barrage b = new Barrage(TRANSFER);
        assertTrue(b.isFullServer());
        assertEquals(3, b.getType());
        assertEquals("come", b.getContent());
        assertEquals(5, b.getFromIdx());
        assertEquals("Mi", b.getFromName());
        assertEquals(12, b.getFromLevel());
        // A missing grade in fromUser is read as 1, not 0.
        assertEquals(1, b.getFromGrandLevel());
        assertEquals(6, b.getToIdx());
        assertEquals(300, b.getRoomId());
        assertEquals(2, b.getServerId());
        assertEquals(6, b.getAnchorId());
    }

    @Test
    public void textThatIsNotJsonIsTheContent() {
        assertEquals("Happy new year", new Barrage("Happy new year").getContent());
    }

    @Test
    public void gameMarqueeIsType4AndUpgradeTipsGoServerWideFromGrade100() {
        // With true the JSON is a game marquee: type 4 and server-wide, whatever else the JSON
        // holds.
        Barrage game = new Barrage("{\"content\":\"won\"}", true);
        assertEquals(4, game.getType());
        assertTrue(game.isFullServer());
        // With false the JSON is an upgrade tip. Grade 100 gives type 6 and goes server-wide,
        // while grade 99 gives type 5 and stays in the room, so 100 is the threshold.
        Barrage high = new Barrage("{\"fromUser\":{\"idx\":5,\"grade\":100}}", false);
        assertEquals(6, high.getType());
        assertTrue(high.isFullServer());
        Barrage low = new Barrage("{\"fromUser\":{\"idx\":5,\"grade\":99}}", false);
        assertEquals(5, low.getType());
        assertFalse(low.isFullServer());
    }

    @Test
    public void hotGiftWinKeepsItsTextByKindAndAnEmptyPayloadHasNone() {
        // Kind 1 gives type 8. The text is the JSON content field, and the trailing NUL bytes are
        // not part of it.
        Barrage follow = new Barrage("{\"content\":\"Mi won 500\"}\0\0".getBytes(StandardCharsets.UTF_8), 1);
        assertEquals(8, follow.getType());
        assertEquals("Mi won 500", follow.getFollowWinBarrage());
        // Kind 2 gives type 9. Here the payload is plain text rather than JSON, and it comes back
        // whole.
        Barrage intercept = new Barrage("An won 80".getBytes(StandardCharsets.UTF_8), 2);
        assertEquals(9, intercept.getType());
        assertEquals("An won 80", intercept.getInterceptWinBarrage());
        // Eight zero bytes carry no text, so the getter returns null rather than an empty string.
        assertNull(new Barrage(new byte[8], 1).getFollowWinBarrage());
    }
}
