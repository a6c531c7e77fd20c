package com.zalveren.miaolive.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics the app reports about users: ad clicks to the server's click statistics, the rest
 * to the analytics service (Umeng).
 */
public class StatsReporter {

    /**
     * An ad in the anchor list was tapped: counted like a banner ad click (click type "0").
     */
    public static void reportAdSpotClick(Context context, int userIdx, Object adId) {
        ApiClient.getInstance().reportClick("0", String.valueOf(adId), String.valueOf(userIdx), null);
    }

    /**
     * The outcome of sharing a room ("success", "fail", "cancel") and where it was shared.
     */
    public static void reportShareRecord(Context context, int userIdx, int roomId, int anchorIdx,
                                         String result, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("userIdx", String.valueOf(userIdx));
        map.put("roomId", String.valueOf(roomId));
        map.put("anchorIdx", String.valueOf(anchorIdx));
        map.put("result", String.valueOf(result));
        map.put("type", String.valueOf(type));
        MobclickAgent.onEvent(context, "Live_Share_Result", map);
    }

    public static void trackLogin(int userIdx) {
        Map<String, String> map = new HashMap<>();
        map.put("userIdx", String.valueOf(userIdx));
        MobclickAgent.onEvent(AppHolder.getInstance(), "login", map);
    }

    public static void trackRegistration(Object userIdx) {
        Map<String, String> map = new HashMap<>();
        map.put("userIdx", String.valueOf(userIdx));
        MobclickAgent.onEvent(AppHolder.getInstance(), "register", map);
    }
}
