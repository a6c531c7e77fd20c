/*
 * Pins LevelIcons' level-to-drawable mapping and its two special-level checks, using values at and
 * beside each boundary. The tiers change between 10 and 11. Levels 51 to 60 have their own badge.
 * Levels 61 to 63 share the tier6 badge but each has its own crown. Tier7 starts at 64 and tier8
 * is shown at 130.
 */
package com.zalveren.miaolive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalveren.miaolive.model.User;

import mg.com.mlive.mliveapp.R;

import org.junit.Test;

public class LevelIconsTest {

    @Test
    public void levelBadgeChangesAtEachTierAndAtTheCrownedAndTopLevels() {
        // Neighbouring values straddle the boundaries: 10 and 11 land in different tiers, and so
        // do 63 and 64.
        assertEquals(R.drawable.ic_level_tier1, LevelIcons.getLevelIcon(10));
        assertEquals(R.drawable.ic_level_tier2, LevelIcons.getLevelIcon(11));
        assertEquals(R.drawable.ic_level_tier4, LevelIcons.getLevelIcon(40));
        assertEquals(R.drawable.ic_level_tier5, LevelIcons.getLevelIcon(50));
        assertEquals(R.drawable.ic_level_tier6, LevelIcons.getLevelIcon(61));
        assertEquals(R.drawable.ic_level_tier6, LevelIcons.getLevelIcon(63));
        assertEquals(R.drawable.ic_level_tier7, LevelIcons.getLevelIcon(64));
        assertEquals(R.drawable.ic_level_tier8, LevelIcons.getLevelIcon(130));
    }

    @Test
    public void levels51To60HaveTheirOwnBadge() {
        // Both ends of 51 to 60 give the same badge, while 50 gives tier5.
        assertEquals(R.drawable.ic_level_tier51_60, LevelIcons.getLevelIcon(51));
        assertEquals(R.drawable.ic_level_tier51_60, LevelIcons.getLevelIcon(60));
    }

    @Test
    public void eachCrownedLevelHasItsOwnCrown() {
        assertEquals(R.drawable.ic_level_crown_1, LevelIcons.getCrownIcon(61));
        assertEquals(R.drawable.ic_level_crown_2, LevelIcons.getCrownIcon(62));
        assertEquals(R.drawable.ic_level_crown_3, LevelIcons.getCrownIcon(63));
    }

    @Test
    public void managementRanksAre50And60And100And130() {
        // Exactly these four ranks pass; 0 and the crowned level 61 do not.
        for (int led : new int[]{50, 60, 100, 130}) {
            assertTrue(LevelIcons.isSpecialLevel(led));
        }
        assertFalse(LevelIcons.isSpecialLevel(0));
        assertFalse(LevelIcons.isSpecialLevel(61));
    }

    @Test
    public void superUsersAndLevel130HoldTheSpecialLevel() {
        User user = new User();
        // 35 and 39 pass but 36 does not, so hasSpecialLevel is not a plain range check from 35 to
        // 39.
        for (int level : new int[]{35, 39, 130}) {
            user.setLevel(level);
            assertTrue(LevelIcons.hasSpecialLevel(user));
        }
        user.setLevel(36);
        assertFalse(LevelIcons.hasSpecialLevel(user));
        // A null user gives false rather than throwing.
        assertFalse(LevelIcons.hasSpecialLevel(null));
    }
}
