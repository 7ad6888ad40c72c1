/*
 * Gathers read-only settings from two stores: the default SharedPreferences, read directly by key,
 * and the backend's config answer, reached through ApiConfig, ProviderRegistry and WebUtils. Each
 * getter reads afresh, so a value changes as soon as another part of the app writes it.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.utils.WebUtils;

import pr.lanrivio.torrentsearch2.providers.ProviderRegistry;

/** Values the app keeps in its default preferences, and the backend's config answer (ApiConfig). */
public final class AppConfig {

    private AppConfig() {
    }

    /** How many times the RSS item list was opened (RssListActivity counts it up). */
    public static int getRssDetailCount(Context context) {
        // Reads as 0 while the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("key_rss_detail_count", 0);
    }

    /** Id of the config's default provider (its "default_provider" name); 0 when the config has none. */
    public static int getDefaultProviderId(Context context) {
        // Resolves the config's default provider name to a ProviderInfo and takes its id.
        return ProviderRegistry.getInstance(context).getProvider(ApiConfig.getDefaultProvider(context)).id;
    }

    /** The stored config answer as JSON text ("{}" before the first check). */
    public static String getConfig(Context context) {
        return ApiConfig.getConfig(context).toString();
    }

    /** When the last update check succeeded (ms, UpdateChecker); 0 before. */
    public static long getLastUpdateCheck(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(UpdateChecker.LAST_CHECK_PREF, 0);
    }

    /** The torrent clients' packages of the config; the built-in list until it has come. */
    public static String[] getTorrentClientPackages(Context context) {
        // Reads the static field of WebUtils on every call, so the config's list is used from the
        // moment it is set.
        return WebUtils.clientPackages != null ? WebUtils.clientPackages : WebUtils.defaultClientPackages;
    }
}
