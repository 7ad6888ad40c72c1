/*
 * Helpers that start other apps. A magnet goes to the user's chosen client, then to any app that
 * handles it, then to a dialog offering the app store. clientPackages is a shared static array
 * that ProviderSetupTask replaces whole when its answer has client packages.
 */
package com.lanrivio.torrentsearch2.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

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
        // Returns its own argument, so a caller can test and launch in one expression; an empty
        // query result means no activity would take the intent.
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null : intent;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // A null name, as getDefaultClient gives when no client was chosen, counts as not
        // installed.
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
        // The query is percent-encoded, so "torrent client" becomes "torrent%20client".
        String q = Uri.encode(query);
        try {
            // The market scheme needs a store app; without one, ActivityNotFoundException sends
            // control to the web address.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + q)));
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/search?q=" + q, context);
        }
    }

    /**
     * Opens the magnet in the chosen client, else in any app that takes it, else offers the store:
     * storePackage's page, or a search when it is empty.
     */
    public static void openMagnet(final Context context, String magnet, final String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(magnet));
        // CATEGORY_DEFAULT is added because apps declare implicit VIEW handlers with that
        // category.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String client = PreferenceUtils.getDefaultClient(context);
        if (isPackageInstalled(client, context.getPackageManager())) {
            // setPackage returns the same intent, now limited to that one client, so no chooser
            // appears.
            context.startActivity(intent.setPackage(client));
        } else if (findHandlingIntent(context, intent) != null) {
            context.startActivity(intent);
        } else {
            // AlertDialog.Builder needs an activity context here to show the dialog.
            new AlertDialog.Builder(context)
                    .setMessage(R.string.alert_no_torrent_client)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.download_from_store, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // storePackage must not be null; an empty one leads to a store search
                            // instead of a package page.
                            if (storePackage.isEmpty()) {
                                openStoreSearch("torrent client", context);
                            } else {
                                pr.lanrivio.torrentsearch2.utils.IntentUtils.openStorePage(context, storePackage);
                            }
                        }
                    }).show();
        }
    }

    public static void openUrl(String url, Context context) {
        // ActivityNotFoundException is not caught here, so a caller on a device with no matching
        // app receives it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
