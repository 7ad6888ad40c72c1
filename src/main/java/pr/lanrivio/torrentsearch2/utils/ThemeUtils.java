/*
 * Gives the result screens their theme and colours. The theme and the primary colour come from
 * ThemeHelper; the dark colour is read from the same preferences.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.lanrivio.torrentsearch2.R;

/** Theme colours of the result screens; the theme itself is ThemeHelper's. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static void applyTheme(Activity activity) {
        ThemeHelper.applyTheme(activity);
    }

    public static int getPrimaryColor(Context context) {
        return ThemeHelper.getThemeColor(context);
    }

    /** The dark colour of the chosen theme. */
    public static int getSecondaryColor(Context context) {
        // Without a stored dark colour, the first entry of R.array.theme_colors_dark is used.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_color_dark_preference2",
                context.getResources().getIntArray(R.array.theme_colors_dark)[0]);
    }

    /** colorAccent of the context's theme. */
    public static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        // resolveRefs set to true follows references, so data holds the colour itself. If the
        // attribute is absent, data stays at its default of 0.
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
