// Stand-in for the Tune attribution SDK: Tune. Analytics/ad SDK, not rebuilt: it keeps the ids it
// is started with and reports nothing.
package com.tune;

import android.content.Context;

public class Tune {

    private static Tune instance;

    private final String advertiserId;
    private final String conversionKey;

    private Tune(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new Tune(advertiserId, conversionKey);
        }
        return instance;
    }
}
