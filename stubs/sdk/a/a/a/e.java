package a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the rating prompt library (obfuscated names as the app calls them): its preference
 * store "android_rate_pref_file".
 */
public final class e {
    static final String PREF_FILE = "android_rate_pref_file";
    static final String INSTALL_DATE = "android_rate_install_date";
    static final String LAUNCH_TIMES = "android_rate_launch_times";
    static final String REMIND_DATE = "android_rate_remind_interval";
    static final String OPTED_OUT = "android_rate_is_agree_show_dialog";

    private e() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor a(Context context) {
        return prefs(context).edit();
    }

    public static int b(Context context) {
        return prefs(context).getInt(LAUNCH_TIMES, 0);
    }
}
