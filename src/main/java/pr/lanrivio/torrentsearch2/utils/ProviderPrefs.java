/*
 * Stores and reads the searched provider ids as one comma-separated string. Reading splits and
 * parses it; writing replaces it whole, asynchronously through apply().
 */
package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The providers the user searches: their ids, comma-separated, in the preference "provider_ids"
 * (e.g. "1,3"). Before any choice: the config's default provider.
 */
public final class ProviderPrefs {

    static final String PROVIDERS_PREF = "provider_ids";

    private ProviderPrefs() {
    }

    public static int[] getSelectedProviders(Context context) {
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(PROVIDERS_PREF, "");
        // An empty value yields a one-element array holding the default provider's id, which may
        // be 0.
        if (saved.isEmpty()) {
            return new int[]{AppConfig.getDefaultProviderId(context)};
        }
        // split drops trailing empty parts, so "1,3," gives {1, 3}. Each part must be digits only:
        // Integer.parseInt throws NumberFormatException on " 3" or on an empty middle part.
        String[] parts = saved.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Integer.parseInt(parts[i]);
        }
        return ids;
    }

    public static int[] getProviderIds(Context context) {
        return getSelectedProviders(context);
    }

    /** Makes this provider the only one searched. */
    public static void saveProviderId(Context context, int id) {
        saveProviderIds(context, "" + id);
    }

    /** The providers searched, ids comma-separated ("" = the config's default provider). */
    public static void saveProviderIds(Context context, String ids) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PROVIDERS_PREF, ids).apply();
    }
}
