/*
 * Tells whether a network connection is up right now; a missing connectivity service or no active
 * network counts as offline.
 */
package com.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only a connected network counts, not one that is merely connecting.
        return info != null && info.isConnected();
    }
}
