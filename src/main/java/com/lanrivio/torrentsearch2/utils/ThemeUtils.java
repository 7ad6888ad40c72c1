/*
 * Saves a chosen theme as four ints in the default shared preferences and reads them back; each
 * getter falls back to theme 1's value until something is saved. The saving applyTheme only stores
 * the values. An activity already shown keeps its theme until applyTheme(Activity) runs again for
 * it.
 */
package com.lanrivio.torrentsearch2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.R;

/**
 * The saved theme: its style resource id (an R.style.AppThemeN[Dark]) in the int preference
 * "theme_style_preference2", its alert dialog style in "theme_dialog_preference2" and its primary
 * and primary-dark colours in "theme_color_preference2"/"theme_color_dark_preference2"; theme 1
 * until then.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Gives the activity the saved theme; call before its views are made. */
    public static void applyTheme(Activity activity) {
        // setTheme must come before the views are inflated, otherwise the existing views keep the
        // old theme.
        activity.setTheme(getThemeStyle(activity));
    }

    /** Saves the theme (style, alert dialog style, colour, dark colour) that applyTheme(Activity) then gives. */
    public static void applyTheme(int style, int dialogStyle, int color, int darkColor, Context context) {
        // commit is synchronous, so a getter or applyTheme(Activity) called right after sees the
        // new values.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme_style_preference2", style)
                .putInt("theme_dialog_preference2", dialogStyle).putInt("theme_color_preference2", color)
                .putInt("theme_color_dark_preference2", darkColor).commit();
    }

    public static int getThemeStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_style_preference2", R.style.AppTheme1);
    }

    /** The saved theme's AppCompat alert dialog style. */
    public static int getDialogTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_dialog_preference2", R.style.MyAlertDialogStyle1);
    }

    public static int getThemeColor(Context context) {
        // Gives the same value as getPrimaryColor.
        return getPrimaryColor(context);
    }

    public static int getPrimaryColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("theme_color_preference2", context.getResources().getIntArray(R.array.theme_colors)[0]);
    }

    /** The colorAccent of the context's theme. */
    public static int getAccentColor(Context context) {
        // Reads from the context's current theme, not from preferences, so it matches the saved
        // theme only after applyTheme(Activity) ran on that context; it is 0 when the attribute is
        // missing.
        TypedArray values = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int color = values.getColor(0, 0);
        // recycle must follow obtainStyledAttributes once the value is read.
        values.recycle();
        return color;
    }
}
