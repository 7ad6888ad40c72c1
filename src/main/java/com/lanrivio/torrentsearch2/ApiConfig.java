/*
 * Reads and writes the app's settings in the default shared preferences. User choices and counters
 * sit under their own keys. The backend's config answer is kept whole as one JSON string under
 * CONFIG_PREF and parsed again on every getter call. Most getters read one field of that parsed
 * object with an opt* default, so they all return their defaults until saveConfig has stored an
 * answer. getServerUrl supplies the fallback address used by getBaseUrl, and every member is
 * static, taking a Context only to reach the preferences and string resources.
 */
package com.lanrivio.torrentsearch2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings that come from its backend: the backend address itself (string server_url,
 * overridden by the preference "server_url"), and the config answer ProviderSetupTask stored
 * (providers, site and API addresses, flags), plus the counters MainActivity keeps.
 */
public final class ApiConfig {

    /** Preference holding the chosen legacy provider's name (also PreferenceUtils' provider name). */
    public static final String PROVIDER_PREF = "torrent_search_provider2";
    /**
     * Key under which saveConfig keeps the config answer as text; getConfig parses it back on each
     * call, so each config getter pays for a full JSON parse.
     */
    private static final String CONFIG_PREF = "provider_config";

    /** Theme preferences of older versions, reset once by MainActivity. */
    public static final String colorPreferenceKey = "theme_color_preference";
    public static final String dialogPreferenceKey = "theme_dialog_preference";
    public static final String darkColorPreferenceKey = "theme_color_dark_preference";
    public static final String fontPreferenceKey = "theme_font_preference";
    public static final String dialogColorPreferenceKey = "theme_dialog_color_preference";

    /** Site category codes of the concurrent search, by its category index (All, Video, Audio, Games, Applications). */
    public static final String[] extraTorrentCategories = {"0", "4", "5", "3", "7"};
    /**
     * Same index order as extraTorrentCategories, e.g. index 2 (Audio) maps to "audio" here and to
     * "1000" in torrentProjectCategories.
     */
    public static final String[] bitsnoopCategories = {"all", "video", "audio", "games", "software"};
    public static final String[] torrentProjectCategories = {"9000", "2000", "1000", "6000", "7000"};

    /**
     * Private constructor: the class is used only through its static members.
     */
    private ApiConfig() {
    }

    /**
     * Every value lives in the context's default shared preferences, so these keys share one
     * namespace with all other default-preference code.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Base address of the app's backend, without a trailing slash. */
    public static String getServerUrl(Context context) {
        String url = prefs(context).getString("server_url", context.getString(R.string.server_url));
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Stores the backend's config answer (after ProviderSetupTask has read it). */
    public static void saveConfig(Context context, JSONObject config) {
        // commit() writes synchronously and its result is ignored; the whole earlier answer is
        // replaced, not merged.
        prefs(context).edit().putString(CONFIG_PREF, config.toString()).commit();
    }

    /** The stored config answer; empty before the first successful setup. */
    public static JSONObject getConfig(Context context) {
        try {
            // The "{}" default makes an unset config an empty object, and stored text that does
            // not parse also yields an empty object instead of an exception, so every getter then
            // falls back to its default.
            return new JSONObject(prefs(context).getString(CONFIG_PREF, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static String getProvider(Context context) {
        // With no stored choice, the default comes from the config answer, or from the
        // torrentproject string resource before any setup.
        return prefs(context).getString(PROVIDER_PREF, getDefaultProvider(context));
    }

    public static void setProvider(Context context, String provider) {
        // Written with commit(), synchronously, like saveConfig.
        prefs(context).edit().putString(PROVIDER_PREF, provider).commit();
    }

    public static String getDefaultProvider(Context context) {
        return getConfig(context).optString("default_provider", context.getString(R.string.torrent_provider_torrentproject));
    }

    /** Names of the providers the config answer lists; a chosen one not among them falls back to the default. */
    public static List<String> getProviderList(Context context) {
        List<String> list = new ArrayList<>();
        JSONArray providers = getConfig(context).optJSONArray("providers");
        // The null check in the loop condition turns a missing "providers" array into an empty
        // list. Each entry is read as an object, and one without "alternateId" adds an empty
        // string.
        for (int i = 0; providers != null && i < providers.length(); i++) {
            list.add(providers.optJSONObject(i).optString("alternateId"));
        }
        return list;
    }

    /** Whether searches go to the JSON search API (LogicIntentService2) rather than the sites. */
    public static boolean isExperimentalEnabled(Context context) {
        // A local preference, not part of the config answer.
        return prefs(context).getBoolean("experimental_enable", false);
    }

    public static boolean isSuggestionsEnabled(Context context) {
        // Defaults to true until a config answer says otherwise, unlike ads and interstitials,
        // which default to false.
        return getConfig(context).optBoolean("suggestions_enabled", true);
    }

    public static boolean isRateEnabled(Context context) {
        return getConfig(context).optBoolean("rate_enabled", true);
    }

    public static boolean isAdsEnabled(Context context) {
        return getConfig(context).optBoolean("ads_enabled", false);
    }

    public static boolean isInterstitialEnabled(Context context) {
        return getConfig(context).optBoolean("interstitial_enabled", false);
    }

    /**
     * The counter is written with apply(): the disk write is asynchronous, but getInt in this
     * process sees the new value at once.
     */
    public static int getInterstitialCounter(Context context) {
        return prefs(context).getInt("interstitial_counter", 0);
    }

    public static void setInterstitialCounter(Context context, int counter) {
        prefs(context).edit().putInt("interstitial_counter", counter).apply();
    }

    /** Never 0: callers use it as a modulus. */
    public static int getInterstitialFrequency(Context context) {
        // A config value of 0 or -4 gives 1, so every count matches; an absent value gives 3.
        return Math.max(1, getConfig(context).optInt("interstitial_frequency", 3));
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt("launch_count", 0);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launch_count", count).apply();
    }

    /** Never 0: callers use it as a modulus. */
    public static int getLaunchFrequency(Context context) {
        // Same clamp as getInterstitialFrequency; an absent value gives 5.
        return Math.max(1, getConfig(context).optInt("launch_frequency", 5));
    }

    public static String getInterstitialNetwork(Context context) {
        // Empty string when the config has no such field.
        return getConfig(context).optString("interstitial_network");
    }

    public static String getAppnextId(Context context) {
        // Unlike the other string getters, this returns null rather than an empty string when the
        // field is absent.
        return getConfig(context).optString("appnext_id", null);
    }

    public static String getInterstitialAdUnitId(Context context) {
        return getConfig(context).optString("interstitial_ad_unit");
    }

    public static String getBannerNetwork(Context context) {
        return getConfig(context).optString("banner_network");
    }

    public static String getBannerAdUnitId(Context context) {
        return getConfig(context).optString("banner_ad_unit");
    }

    /**
     * Despite its name, this removes the key, so the setting falls back to its default; the four
     * setters below do the same with whatever key they are given.
     */
    public static void setColorPreference(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }

    public static void setDialogPreference(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }

    public static void setDarkColorPreference(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }

    public static void setFontPreference(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }

    public static void setDialogColorPreference(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }

    /** The user's "no seeders" setting, shared with the JSON search path. */
    public static boolean hideZeroSeeders(Context context) {
        return prefs(context).getBoolean("no_seeders_checkbox", false);
    }

    /**
     * Milliseconds; the defaults are 15 s to read and 10 s to connect when the config has no
     * value.
     */
    public static int getReadTimeout(Context context) {
        return getConfig(context).optInt("read_timeout", 15000);
    }

    public static int getConnectTimeout(Context context) {
        return getConfig(context).optInt("connect_timeout", 10000);
    }

    /** Address of a scraped site ("torrentproject", "bitsnoop", "extratorrent", "torrentz", "tpb"), ending in "/". */
    public static String getSiteUrl(Context context, String site) {
        JSONObject sites = getConfig(context).optJSONObject("sites");
        // Empty string when the config has no "sites" object or no entry for that site.
        return sites == null ? "" : sites.optString(site);
    }

    /** Whether TorrentProject is read in its JSON form. */
    public static boolean isTorrentProjectJson(Context context) {
        return getConfig(context).optBoolean("torrentproject_json", false);
    }

    /** The JSON search API. */
    public static String getBaseUrl(Context context) {
        // The config's "search_url" wins; otherwise the backend address plus "/api/search".
        // getServerUrl has already dropped a trailing slash, so the join has one slash.
        return getConfig(context).optString("search_url", getServerUrl(context) + "/api/search");
    }

    public static String getApiKey(Context context) {
        // Empty string when absent.
        return getConfig(context).optString("api_key");
    }

    /** Timeout of the JSON search API in ms. */
    public static int getTimeout(Context context) {
        return getConfig(context).optInt("timeout", 10000);
    }

    /** Category ids of a concurrent search on the JSON API. */
    public static int[] getCategoryIds(Context context) {
        return ints(getConfig(context).optJSONArray("concurrent_category_ids"));
    }

    /** Sort ids of a concurrent search on the JSON API. */
    public static int[] getSortIds(Context context) {
        return ints(getConfig(context).optJSONArray("concurrent_sort_ids"));
    }

    /**
     * A null array gives an empty array, and a non-numeric entry becomes 0 through optInt: [1,
     * "x", "3"] gives {1, 0, 3}.
     */
    public static int[] ints(JSONArray array) {
        int[] values = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }
}
