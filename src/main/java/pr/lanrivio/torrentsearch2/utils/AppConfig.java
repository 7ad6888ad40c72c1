package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** Values the app keeps in its default preferences. */
public final class AppConfig {

    private AppConfig() {
    }

    /** How many times the RSS item list was opened (RssListActivity counts it up). */
    public static int getRssDetailCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_rss_detail_count", 0);
    }
}
