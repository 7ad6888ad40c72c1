/*
 * Unchecks the "concurrent_search" checkbox, which stores false through the preference. setChecked
 * does not run the change listener, so the provider row's dependency is set as met directly here.
 * The cast requires that key to be a CheckBoxPreference.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

/** "Yes" of the re-enable dialog: concurrent search off (stored by its checkbox), the provider row usable again. */
final class EnableSearchListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    EnableSearchListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((CheckBoxPreference) activity.findPreference("concurrent_search")).setChecked(false);
        activity.providerPreference.setDependencyMet(true);
    }
}
