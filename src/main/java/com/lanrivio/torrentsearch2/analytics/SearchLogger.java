/*
 * Sends search and rating-prompt events to Flurry; each search event carries the query and the
 * provider name, and the event name tells whether results came back.
 */
package com.lanrivio.torrentsearch2.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/** Analytics events of the main screen, sent through Flurry. */
public final class SearchLogger {

    private SearchLogger() {
    }

    /** A concurrent search and whether it found anything. */
    public static void logSearch(String query, boolean answered) {
        logSearch(query, "concurrent", answered);
    }

    public static void logSearch(String query, String provider, boolean answered) {
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        params.put("provider", provider);
        // Answered and unanswered searches go to two separate event names that carry the same
        // params.
        FlurryAgent.logEvent(answered ? "Search answered" : "Search unanswered", params);
    }

    /** The rating prompt was shown. */
    public static void logRate() {
        FlurryAgent.logEvent("Rate prompt", new HashMap<String, String>());
    }
}
