package com.flurry.android;

import android.util.Log;

import java.util.Map;

/** Stand-in for the Flurry analytics SDK: logs page views and events locally, sends nothing. */
public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onPageView() {
        Log.d("FlurryAgent", "page view");
    }

    /**
     * Only writes to logcat, whereas Flurry's logEvent reports the event to Flurry.
     */
    public static void logEvent(String event, Map<String, String> params) {
        Log.d("FlurryAgent", event + " " + params);
    }
}
