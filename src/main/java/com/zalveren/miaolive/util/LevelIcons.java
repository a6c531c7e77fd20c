package com.zalveren.miaolive.util;

import com.zalveren.miaolive.model.User;

import mg.com.mlive.mliveapp.R;

/**
 * Level rules and the badges that show them. "level" is the user level (1 to 66, and 130 for the
 * top administrators); "led" is the room-management rank (50, 60, 100, 130; 0 for none).
 */
public class LevelIcons {

    /**
     * The level badge: one per tier of ten levels, crowns' tier for 61 to 63, 64 to 66 above it,
     * and 130 on its own.
     */
    public static int getLevelIcon(int level) {
        if (level >= 130) {
            return R.drawable.ic_level_tier8;
        } else if (level >= 64) {
            return R.drawable.ic_level_tier7;
        } else if (level >= 61) {
            return R.drawable.ic_level_tier6;
        } else if (level >= 51) {
            return R.drawable.ic_level_tier51_60;
        } else if (level >= 41) {
            return R.drawable.ic_level_tier5;
        } else if (level >= 31) {
            return R.drawable.ic_level_tier4;
        } else if (level >= 21) {
            return R.drawable.ic_level_tier3;
        } else if (level >= 11) {
            return R.drawable.ic_level_tier2;
        }
        return R.drawable.ic_level_tier1;
    }

    /**
     * The background of the room entrance banner: below 30, 30 to 39, 40 and up.
     */
    public static int getLevelInIcon(int level) {
        if (level >= 40) {
            return R.drawable.bg_level_enter_high;
        } else if (level >= 30) {
            return R.drawable.bg_level_enter_mid;
        }
        return R.drawable.bg_level_enter_low;
    }

    /**
     * The anchor star badge, for star levels 1 to 5 (outside values are clamped).
     */
    public static int getStarLevelIcon(int starLevel) {
        switch (Math.max(1, Math.min(5, starLevel))) {
            case 1:
                return R.drawable.ic_star_level_1;
            case 2:
                return R.drawable.ic_star_level_2;
            case 3:
                return R.drawable.ic_star_level_3;
            case 4:
                return R.drawable.ic_star_level_4;
            default:
                return R.drawable.ic_star_level_5;
        }
    }

    /**
     * The crown of levels 61, 62 and 63 (callers show it only in that range).
     */
    public static int getCrownIcon(int level) {
        if (level <= 61) {
            return R.drawable.ic_level_crown_1;
        } else if (level == 62) {
            return R.drawable.ic_level_crown_2;
        }
        return R.drawable.ic_level_crown_3;
    }

    /**
     * The colour resource of the avatar border for a grade level; no grade keeps white.
     */
    public static int getHeadColorByGrade(int grade) {
        if (grade >= 3) {
            return R.color.room_red;
        } else if (grade == 2) {
            return R.color.vip_name;
        } else if (grade == 1) {
            return R.color.up_name;
        }
        return R.color.white;
    }

    public static boolean isLevel100(int led) {
        return led == 100;
    }

    public static boolean isLevel50Or60(int led) {
        return led == 50 || led == 60;
    }

    public static boolean isLevel50Or100(int led) {
        return led == 50 || led == 100;
    }

    public static boolean isLevel130(int level) {
        return level == 130;
    }

    /**
     * The management ranks: 50, 60, 100 and 130.
     */
    public static boolean isSpecialLevel(int led) {
        return led == 50 || led == 60 || led == 100 || led == 130;
    }

    /**
     * Super users (level 35 or 39) and level 130 enter rooms in stealth and may manage a room.
     */
    public static boolean hasSpecialLevel(User user) {
        return user != null && (user.isSuperUser() || isLevel130(user.getLevel()));
    }

    /**
     * A user holding any management rank.
     */
    public static boolean isLedUser(User user) {
        return user != null && user.getLed() > 0;
    }
}
