/*
 * Keeps the provider row in step with the concurrent search checkbox: a new true value marks the
 * row's dependency unmet and false marks it met. Returning true lets the checkbox store the value.
 */
package com.lanrivio.torrentsearch2.activities;

import android.preference.Preference;

/**
 * Concurrent search checkbox of the older settings screen: the checkbox stores the new value, and
 * the provider row looks disabled while concurrent search is on (one provider's choice does not apply).
 */
final class ConcurrentSearchChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    ConcurrentSearchChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        activity.providerPreference.setDependencyMet(!(Boolean) newValue);
        return true;
    }
}
