package pr.lanrivio.torrentsearch2.utils;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.R;

/**
 * The theme of the screens: an index 0..11 kept as an int in "theme_preference2"; 0..5 are the
 * light themes 1..6 and 6..11 their dark variants.
 */
public final class ThemeHelper {

    private static final int[] THEMES = {R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3,
            R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6};
    private static final int[] DARK_THEMES = {R.style.AppTheme1Dark, R.style.AppTheme2Dark, R.style.AppTheme3Dark,
            R.style.AppTheme4Dark, R.style.AppTheme5Dark, R.style.AppTheme6Dark};

    private ThemeHelper() {
    }

    public static void applyTheme(Activity activity) {
        int index = PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme_preference2", 0);
        activity.setTheme(index < 6 ? THEMES[index % 6] : DARK_THEMES[index % 6]);
    }
}
