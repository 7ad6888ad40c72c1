package com.lanrivio.torrentsearch2.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Links and torrent-client look-ups. clientPackages is the client list provider setup received
 * (null until then); defaultClientPackages is used without it.
 */
public final class WebUtils {

    public static String[] clientPackages;

    public static final String[] defaultClientPackages = {
            "com.utorrent.client", "com.utorrent.client.pro", "com.bittorrent.client",
            "com.bittorrent.client.pro", "com.delphicoder.flud", "com.delphicoder.flud.paid",
            "org.proninyaroslav.libretorrent", "hu.tagsoft.ttorrent.lite", "hu.tagsoft.ttorrent.pro",
            "intelligems.torrdroid", "com.vuze.torrent.downloader", "com.mobilityflow.tvp"};

    private WebUtils() {
    }

    /** The intent itself when some activity handles it, null otherwise. */
    public static Intent findHandlingIntent(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null : intent;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        if (packageName == null) {
            return false;
        }
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Searches the app store for the query, on the web store when no store app is installed. */
    public static void openStoreSearch(String query, Context context) {
        String q = Uri.encode(query);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + q)));
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/search?q=" + q, context);
        }
    }

    public static void openUrl(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
