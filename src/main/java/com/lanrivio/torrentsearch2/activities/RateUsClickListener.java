/*
 * Opens the store listing for the package name in the string resources, first through a market:
 * link, which needs an installed store app. If no activity handles that link,
 * ActivityNotFoundException is caught and the same listing opens at its web address. False leaves
 * the click unconsumed.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.lanrivio.torrentsearch2.R;

/** "Rate us" row: the app's store page, on the web store when no store app is installed. */
final class RateUsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    RateUsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String appPackageName = activity.getString(R.string.market_packagename);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        return false;
    }
}
