/*
 * Saves a query to SearchHistoryDatabase, using the application instance as the context. The query
 * is skipped when the search_history_enable preference is off; a missing preference counts as on.
 */
package pr.lanrivio.torrentsearch2.history;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.MyApplication;
import com.lanrivio.torrentsearch2.suggestionsystem.SearchHistoryDatabase;

/**
 * The searches the user made: the app's search history (SearchHistoryDatabase, as MainActivity keeps
 * it and SearchHistoryActivity lists it); kept only while "search_history_enable" (default on) is set.
 */
public final class SearchHistory {

    private SearchHistory() {
    }

    public static void add(String query) {
        Context context = MyApplication.getInstance();
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("search_history_enable", true)) {
            // A new database helper is created on every call.
            new SearchHistoryDatabase(context).saveQuery(query);
        }
    }
}
