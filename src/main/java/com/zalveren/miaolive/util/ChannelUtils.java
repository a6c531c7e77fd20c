/*
 * Reports the build's distribution channel as a name and a numeric id; the name is a fixed
 * constant, so getChannelId returns 5.
 */
package com.zalveren.miaolive.util;

public class ChannelUtils {

    /**
     * True when the channel name equals any argument; false for null or no arguments.
     */
    public static boolean isChannel(String... channels) {

        if (channels == null || channels.length == 0)
            return false;

        String current = getChannelName();

        for (String s : channels) {
            if (current.equals(s))
                return true;
        }

        return false;
    }


    public static int getChannelId() {
        String channel = ChannelUtils.getChannelName();
        // Names not listed map to 1, the same id as GooglePlay.
        if ("GooglePlay".equals(channel)) return 1;
        else if ("MCat".equals(channel)) return 2;
        else if ("Winner".equals(channel)) return 3;
        else if ("WinnerMCat".equals(channel)) return 4;
        else if ("MGlobal".equals(channel)) return 5;
        else return 1;
    }


    public static String getChannelName() {

        return "MGlobal";
    }


}
