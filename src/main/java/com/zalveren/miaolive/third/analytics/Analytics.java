package com.zalveren.miaolive.third.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event with its parameters, sent through Umeng: get an instance for a context, add
 * parameters, then send the event by its id. The several names for each step are the ones the
 * screens use; they do the same thing.
 */
public class Analytics {

    private final Context context;
    private final Map<String, String> params = new HashMap<>();

    private Analytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Analytics getInstance(Context context) {
        return new Analytics(context);
    }

    public static Analytics with(Context context) {
        return new Analytics(context);
    }

    public static Analytics get(Context context) {
        return new Analytics(context);
    }

    public Analytics put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Analytics add(String key, String value) {
        return put(key, value);
    }

    public Analytics putParam(String key, String value) {
        return put(key, value);
    }

    /**
     * Sends the event with the parameters added so far (none: the plain event).
     */
    public void logEvent(String eventId) {
        if (params.isEmpty()) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, new HashMap<>(params));
        }
    }

    public void onEvent(String eventId) {
        logEvent(eventId);
    }

    public void report(String eventId) {
        logEvent(eventId);
    }

    public void track(String eventId) {
        logEvent(eventId);
    }

    public void trackEvent(String eventId) {
        logEvent(eventId);
    }

    public void send(String eventId) {
        logEvent(eventId);
    }
}
