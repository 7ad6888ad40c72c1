/*
 * Thin facade for the result screens: the client choice comes from PreferenceUtils in the com
 * package, and the provider ids come from ProviderPrefs.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;

/** The user's torrent client and provider choices, as the result screens read them. */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /** Package of the chosen torrent client, null for "ask every time" (the main version's setting). */
    public static String getPreferredClient(Context context) {
        return com.lanrivio.torrentsearch2.utils.PreferenceUtils.getDefaultClient(context);
    }

    public static int[] getSelectedProviderIds(Context context) {
        // Falls back to the config's default provider when nothing is saved.
        return ProviderPrefs.getSelectedProviders(context);
    }
}
