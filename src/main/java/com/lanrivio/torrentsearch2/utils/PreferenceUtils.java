/*
 * Reads and writes the user's torrent-client and provider choices in the default shared
 * preferences. The provider name is delegated entirely to ApiConfig, so both classes see one
 * value. The provider id falls back to the default provider until it is set.
 */
package com.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.logic.experimental.SearchProvider;

/**
 * The user's provider and torrent-client choices. The provider name shares its preference with
 * ApiConfig.getProvider; the provider id is the JSON search API's.
 */
public final class PreferenceUtils {

    private static final String CLIENT_PREF = "default_torrent_client";
    private static final String PROVIDER_ID_PREF = "provider_id";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Makes this the chosen provider name. */
    public static void applyPreference(String providerName, Context context) {
        // The overloads are chosen by argument type: a String sets the name, an int sets the id.
        setProviderName(providerName, context);
    }

    /** Makes this the chosen provider id. */
    public static void applyPreference(int providerId, Context context) {
        setProviderId(providerId, context);
    }

    /** Package of the chosen torrent client, null for "ask every time". */
    public static String getDefaultClient(Context context) {
        // WebUtils.openMagnet treats null, like a package that is no longer installed, as no
        // choice.
        return prefs(context).getString(CLIENT_PREF, null);
    }

    public static void setDefaultClient(String packageName, Context context) {
        // apply writes asynchronously; putting null removes the key, which returns to "ask every
        // time".
        prefs(context).edit().putString(CLIENT_PREF, packageName).apply();
    }

    /** The chosen provider id; before any choice, the id of the default provider. */
    public static int getProviderId(Context context) {
        // contains is checked because 0 is also getInt's fallback, so a stored 0 and an unset
        // preference look alike. The fallback is computed on each call and never saved; it is 0
        // when the default provider can't be resolved.
        if (!prefs(context).contains(PROVIDER_ID_PREF)) {
            SearchProvider provider = SearchProvider.fromId(ApiConfig.getDefaultProvider(context), context);
            return provider == null ? 0 : provider.id;
        }
        return prefs(context).getInt(PROVIDER_ID_PREF, 0);
    }

    public static void setProviderId(int id, Context context) {
        prefs(context).edit().putInt(PROVIDER_ID_PREF, id).apply();
    }

    public static String getProviderName(Context context) {
        return ApiConfig.getProvider(context);
    }

    public static void setProviderName(String name, Context context) {
        ApiConfig.setProvider(context, name);
    }
}
