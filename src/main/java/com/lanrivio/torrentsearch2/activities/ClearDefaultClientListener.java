/*
 * Handles the button that removes the chosen default torrent client. It clears the stored package,
 * then has the fragment rebuild its client list so the summary falls back to none.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.DialogInterface;

import com.lanrivio.torrentsearch2.utils.PreferenceUtils;

final class ClearDefaultClientListener implements DialogInterface.OnClickListener {
    final SettingsActivity2.SettingsFragment fragment;

    ClearDefaultClientListener(SettingsActivity2.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceUtils.setDefaultClient(null, fragment.getActivity());
        fragment.loadTorrentClients();
    }
}
