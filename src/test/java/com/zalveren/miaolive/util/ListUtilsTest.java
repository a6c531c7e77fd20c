/*
 * Checks the bounds of ListUtils.randomInt and how hasText treats blank and null strings.
 */
package com.zalveren.miaolive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ListUtilsTest {

    @Test
    public void randomIntIncludesBothEndsAndAnEmptyRangeGivesTheMinimum() {
        Set<Integer> seen = new HashSet<>();
        // In 500 draws over three values, the chance of missing any given value is (2/3)^500, so
        // the set proves both ends, 0 and 2, are reachable.
        for (int i = 0; i < 500; i++) {
            seen.add(ListUtils.randomInt(0, 2));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), seen);
        // With the maximum below the minimum, the call returns the minimum, 0.
        assertEquals(0, ListUtils.randomInt(0, -1));
    }

    @Test
    public void blankTextHasNoText() {
        assertTrue(ListUtils.hasText(" x "));
        assertFalse(ListUtils.hasText(" \t"));
        assertFalse(ListUtils.hasText(null));
    }
}
