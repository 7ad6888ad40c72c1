package pr.lanrivio.torrentsearch2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.R;

/**
 * The theme of the screens: an index 0..11 kept as an int in "theme_preference2"; 0..5 are the
 * light themes 1..6 and 6..11 their dark variants. The theme's colour and dark colour are kept as
 * ints in "theme_color_preference2" and "theme_color_dark_preference2" (the main version's keys).
 */
public final class ThemeHelper {

    private static final int[] THEMES = {R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3,
            R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6};
    private static final int[] DARK_THEMES = {R.style.AppTheme1Dark, R.style.AppTheme2Dark, R.style.AppTheme3Dark,
            R.style.AppTheme4Dark, R.style.AppTheme5Dark, R.style.AppTheme6Dark};

    private ThemeHelper() {
    }

    /** A screen that set a NoActionBar theme before keeps having no action bar. */
    public static void applyTheme(Activity activity) {
        int index = PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme_preference2", 0);
        TypedArray attrs = activity.obtainStyledAttributes(new int[]{R.attr.windowActionBar});
        boolean actionBar = attrs.getBoolean(0, true);
        attrs.recycle();
        activity.setTheme(index < 6 ? THEMES[index % 6] : DARK_THEMES[index % 6]);
        if (!actionBar) {
            activity.getTheme().applyStyle(R.style.NoActionBar, true);
        }
    }

    public static int getThemeColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_color_preference2",
                context.getResources().getIntArray(R.array.theme_colors)[0]);
    }
}
