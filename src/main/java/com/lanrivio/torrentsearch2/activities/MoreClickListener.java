/*
 * Opens the website address from the string resources through WebUtils.openUrl. Returning false
 * leaves the click unconsumed, as the other settings row listeners do.
 */
package com.lanrivio.torrentsearch2.activities;

import android.preference.Preference;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.utils.WebUtils;

/** "More" row: opens the maker's website. */
final class MoreClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    MoreClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        WebUtils.openUrl(activity.getString(R.string.my_website), activity);
        return false;
    }
}
