/*
 * Collects what the concurrent result screen reads: sort and category positions from the config
 * through ApiConfig, the client package through PreferenceUtils, and fixed swipe settings.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lanrivio.torrentsearch2.ApiConfig;

/** Settings of the concurrent result screen. */
public final class SettingsUtils {

    private SettingsUtils() {
    }

    /** Sort positions of a concurrent search (config "concurrent_sort_ids"). */
    public static int[] getSortValues(Context context) {
        // Read from the stored config on each call.
        return ApiConfig.getSortIds(context);
    }

    /** Category positions of a concurrent search (config "concurrent_category_ids"). */
    public static int[] getCategoryValues(Context context) {
        return ApiConfig.getCategoryIds(context);
    }

    /** Package of the chosen torrent client, "" when none is chosen. */
    public static String getTorrentClientPackage(Context context) {
        String client = PreferenceUtils.getPreferredClient(context);
        // Maps null (ask every time) to "", so callers can compare strings without a null check.
        return client == null ? "" : client;
    }

    /** Whether to hint at the swipe actions: when rows can be swiped. */
    public static boolean shouldShowHint(Context context) {
        // LEFT | RIGHT is nonzero, so with the current directions this returns true.
        return getSwipeDirections(context) != 0;
    }

    /** ItemTouchHelper directions: a swipe right opens a result, a swipe left copies its link. */
    public static int getSwipeDirections(Context context) {
        return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    }
}
