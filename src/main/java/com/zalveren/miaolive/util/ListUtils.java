package com.zalveren.miaolive.util;

import java.util.Collection;
import java.util.Random;

/**
 * Emptiness checks for lists and strings, and a random pick.
 */
public class ListUtils {

    private static final Random random = new Random();

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * True when both strings are null or empty.
     */
    public static boolean isAllEmpty(String first, String second) {
        return isEmpty(first) && isEmpty(second);
    }

    /**
     * True when the text holds at least one non-blank character.
     */
    public static boolean hasText(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }
}
