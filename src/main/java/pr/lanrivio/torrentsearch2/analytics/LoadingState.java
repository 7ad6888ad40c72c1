/*
 * Sends three Flurry analytics events, each with one string parameter: whether a search that found
 * nothing was concurrent, the chosen sort value, or the chosen category value.
 */
package pr.lanrivio.torrentsearch2.analytics;

import com.flurry.android.FlurryAgent;

import java.util.Collections;

/** Analytics events of the result screens: a search that ended without results, sort and category changes. */
public final class LoadingState {

    /**
     * Private, so the class is only used through its static methods.
     */
    private LoadingState() {
    }

    public static void trackNoResults(boolean concurrent) {
        // The boolean becomes the text "true" or "false" because the parameter map holds strings.
        FlurryAgent.logEvent("no_results", Collections.singletonMap("concurrent", String.valueOf(concurrent)));
    }

    public static void trackSort(String sort) {
        FlurryAgent.logEvent("sort", Collections.singletonMap("value", sort));
    }

    public static void trackCategory(String category) {
        FlurryAgent.logEvent("category", Collections.singletonMap("value", category));
    }
}
