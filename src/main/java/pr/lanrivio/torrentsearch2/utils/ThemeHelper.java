/*
 * Maps a stored theme index to activity and dialog styles through four parallel six-entry style
 * tables, and stores the index and the theme colours in the default preferences. applyTheme must
 * run before an activity inflates its views, because setTheme only affects views created after it.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.R;

/**
 * The theme of the screens: an index 0..11 kept as an int in "theme_preference2"; 0..5 are the
 * light themes 1..6 and 6..11 their dark variants. The theme's colour and dark colour are kept as
 * ints in "theme_color_preference2" and "theme_color_dark_preference2" (the main version's keys);
 * saveTheme gives the main version's ThemeUtils the same theme, so both versions show one choice.
 */
public final class ThemeHelper {

    /**
     * The four tables must keep the same length and order, because one index picks an entry from
     * both a theme table and its dialog table.
     */
    private static final int[] THEMES = {R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3,
            R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6};
    private static final int[] DARK_THEMES = {R.style.AppTheme1Dark, R.style.AppTheme2Dark, R.style.AppTheme3Dark,
            R.style.AppTheme4Dark, R.style.AppTheme5Dark, R.style.AppTheme6Dark};
    private static final int[] DIALOG_THEMES = {R.style.MyAlertDialogStyle1, R.style.MyAlertDialogStyle2,
            R.style.MyAlertDialogStyle3, R.style.MyAlertDialogStyle4, R.style.MyAlertDialogStyle5, R.style.MyAlertDialogStyle6};
    private static final int[] DARK_DIALOG_THEMES = {R.style.MyAlertDialogStyle1Dark, R.style.MyAlertDialogStyle2Dark,
            R.style.MyAlertDialogStyle3Dark, R.style.MyAlertDialogStyle4Dark, R.style.MyAlertDialogStyle5Dark,
            R.style.MyAlertDialogStyle6Dark};

    private ThemeHelper() {
    }

    /** A screen that set a NoActionBar theme before keeps having no action bar. */
    public static void applyTheme(Activity activity) {
        // The current theme's values are read before setTheme replaces them; windowActionBar
        // counts as true when the theme lacks it.
        TypedArray attrs = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground, R.attr.windowActionBar});
        int background = attrs.getResourceId(0, 0);
        boolean actionBar = attrs.getBoolean(1, true);
        // recycle hands the TypedArray back for reuse, so it must not be read after this.
        attrs.recycle();
        activity.setTheme(getThemeStyle(activity));
        if (!actionBar) {
            // applyStyle with force set to true overrides the action-bar attributes of the theme
            // just set.
            activity.getTheme().applyStyle(R.style.NoActionBar, true);
            // and its window background (the splash's colour)
            activity.getWindow().setBackgroundDrawableResource(background);
        }
    }

    /** The style of the chosen theme (an R.style.AppThemeN[Dark]). */
    public static int getThemeStyle(Context context) {
        int index = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_preference2", 0);
        // Example: index 8 is not below 6, so it picks DARK_THEMES[8 % 6], which is DARK_THEMES[2]
        // (AppTheme3Dark); index 2 picks AppTheme3. An index never written reads as 0, giving
        // AppTheme1.
        return index < 6 ? THEMES[index % 6] : DARK_THEMES[index % 6];
    }

    /** The alert dialog style of the chosen theme (an R.style.MyAlertDialogStyleN[Dark]). */
    public static int getDialogTheme(Context context) {
        int index = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_preference2", 0);
        // Uses the same index rule as getThemeStyle, so a theme and its dialog style always match.
        return index < 6 ? DIALOG_THEMES[index % 6] : DARK_DIALOG_THEMES[index % 6];
    }

    /** Makes theme index 0..11 the chosen theme, with its colours, also where the main version's screens read it. */
    public static void saveTheme(int index, int color, int darkColor, Context context) {
        // commit writes synchronously, so the getThemeStyle and getDialogTheme calls that follow
        // already see the new index.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme_preference2", index).commit();
        com.lanrivio.torrentsearch2.utils.ThemeUtils.applyTheme(getThemeStyle(context), getDialogTheme(context), color, darkColor, context);
    }

    /** Stores the colours of theme index 0..11 (the chosen theme stays as it is). */
    public static void saveThemeColors(int index, int color, int darkColor, Context context) {
        // Writes both colours in one synchronous edit.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme_color_preference2", color)
                .putInt("theme_color_dark_preference2", darkColor).commit();
    }

    public static int getThemeColor(Context context) {
        // Without a stored colour, the first entry of R.array.theme_colors is used.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_color_preference2",
                context.getResources().getIntArray(R.array.theme_colors)[0]);
    }
}
