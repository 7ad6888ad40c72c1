/*
 * Builds a mailto intent for the contact address in the string resources and always wraps it in a
 * chooser titled "Email", so the user picks a mail app each time. Returning false leaves the click
 * unconsumed.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.lanrivio.torrentsearch2.R;

/** "Contact us" row: a mail to the contact address, through a chooser of the apps handling mailto. */
final class ContactUsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    ContactUsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", activity.getString(R.string.contact_email), null));
        activity.startActivity(Intent.createChooser(emailIntent, "Email"));
        return false;
    }
}
