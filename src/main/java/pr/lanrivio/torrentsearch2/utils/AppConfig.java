package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.ApiConfig;

import pr.lanrivio.torrentsearch2.providers.ProviderRegistry;

/** Values the app keeps in its default preferences. */
public final class AppConfig {

    private AppConfig() {
    }

    /** How many times the RSS item list was opened (RssListActivity counts it up). */
    public static int getRssDetailCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_rss_detail_count", 0);
    }

    /** Id of the config's default provider (its "default_provider" name); 0 when the config has none. */
    public static int getDefaultProviderId(Context context) {
        return ProviderRegistry.getInstance(context).getProvider(ApiConfig.getDefaultProvider(context)).id;
    }
}
