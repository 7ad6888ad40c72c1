package a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Date;

/**
 * Stand-in for the rating prompt library (obfuscated names as the app calls them). The app keeps
 * the install date and launch count in "android_rate_pref_file"; a(Activity) shows a plain
 * "rate this app" dialog once at least c days have passed since install, d launches were counted
 * and e_3 days have passed since "Later" was chosen (f_3 shows it every time), and answers whether
 * it showed.
 */
public final class a_2 {
    private static a_2 instance;

    public Context a_5;
    public int c = 10;
    public int d = 10;
    public int e_3 = 1;
    public boolean f_3;
    public final b b_3 = new b();

    public static a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        instance.a_5 = context;
        return instance;
    }

    public static boolean a(Activity activity) {
        a_2 rate = a((Context) activity);
        if (!rate.f_3 && !rate.isDue()) {
            return false;
        }
        rate.show(activity);
        return true;
    }

    private boolean isDue() {
        SharedPreferences prefs = e.prefs(a_5);
        long now = new Date().getTime();
        return !prefs.getBoolean(e.OPTED_OUT, false)
                && prefs.getInt(e.LAUNCH_TIMES, 0) >= d
                && now - prefs.getLong(e.INSTALL_DATE, now) >= days(c)
                && now - prefs.getLong(e.REMIND_DATE, 0L) >= days(e_3);
    }

    private static long days(int count) {
        return count * 24L * 60 * 60 * 1000;
    }

    private void show(final Activity activity) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = e.a(activity);
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    editor.putLong(e.REMIND_DATE, new Date().getTime());
                } else {
                    editor.putBoolean(e.OPTED_OUT, true);
                }
                editor.apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openStore(activity);
                }
                d callback = b_3.q == null ? null : b_3.q.get();
                if (callback != null) {
                    callback.a(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate it now", listener)
                .setNegativeButton("No, thanks", listener);
        if (b_3.a_5) {
            builder.setNeutralButton("Remind me later", listener);
        }
        builder.show();
    }

    private static void openStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
