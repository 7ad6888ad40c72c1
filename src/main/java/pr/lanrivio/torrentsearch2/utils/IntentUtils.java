package pr.lanrivio.torrentsearch2.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrivio.torrentsearch2.utils.WebUtils;

/** Store links beyond the main version's WebUtils. */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** The app's store page, on the web store when no store app is installed. */
    public static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            WebUtils.openUrl("https://play.google.com/store/apps/details?id=" + packageName, context);
        }
    }
}
