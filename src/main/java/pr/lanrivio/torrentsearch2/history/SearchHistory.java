package pr.lanrivio.torrentsearch2.history;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.MyApplication;

/**
 * The searches the user made, newest first, one a line in the preference "pr_search_history";
 * kept only while "search_history_enable" (default on) is set.
 */
public final class SearchHistory {

    private SearchHistory() {
    }

    public static void add(String query) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        if (prefs.getBoolean("search_history_enable", true)) {
            String history = prefs.getString("pr_search_history", "");
            prefs.edit().putString("pr_search_history", query + (history.isEmpty() ? "" : "\n" + history)).apply();
        }
    }
}
