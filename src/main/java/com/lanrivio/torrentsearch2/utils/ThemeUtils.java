package com.lanrivio.torrentsearch2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.R;

/**
 * The saved theme: its style resource id (an R.style.AppThemeN[Dark]) in the int preference
 * "theme_style_preference2" and its primary colour in "theme_color_preference2" (MainActivity
 * stores both); theme 1 until then.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Gives the activity the saved theme; call before its views are made. */
    public static void applyTheme(Activity activity) {
        activity.setTheme(PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme_style_preference2", R.style.AppTheme1));
    }

    public static int getPrimaryColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("theme_color_preference2", context.getResources().getIntArray(R.array.theme_colors)[0]);
    }

    /** The colorAccent of the context's theme. */
    public static int getAccentColor(Context context) {
        TypedArray values = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int color = values.getColor(0, 0);
        values.recycle();
        return color;
    }
}
