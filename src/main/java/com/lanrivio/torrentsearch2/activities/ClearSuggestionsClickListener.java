/*
 * Hands a tap on the clear-suggestions row to SettingsActivity.runSettingsTask; returning false
 * leaves the click unconsumed.
 */
package com.lanrivio.torrentsearch2.activities;

import android.preference.Preference;

/** "Clear suggestions" row: the screen's SettingsTask deletes the stored search suggestions. */
final class ClearSuggestionsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    ClearSuggestionsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.runSettingsTask();
        return false;
    }
}
