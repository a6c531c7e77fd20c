// Stand-in for Umeng's analytics SDK (com.umeng.umsdk:analytics): MobclickAgent. The served jar
// cannot load on the JVM (see UMConfigure). Analytics service, not rebuilt: events are accepted
// and nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
