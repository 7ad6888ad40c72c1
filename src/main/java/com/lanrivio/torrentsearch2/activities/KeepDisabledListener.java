/*
 * Handles the negative answer of the re-enable dialog: it ignores the activity it is given and
 * changes nothing, so the dialog simply closes.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.DialogInterface;

/** "No" of the re-enable dialog: concurrent search stays on and the provider row disabled. */
final class KeepDisabledListener implements DialogInterface.OnClickListener {
    KeepDisabledListener(SettingsActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing changes; the dialog closes.
    }
}
