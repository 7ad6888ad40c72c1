/*
 * Handles a pick in the default torrent client dialog. It moves the adapter's highlight, stores
 * the picked client's package as the default, rebuilds the fragment's client list and summary, and
 * closes the dialog. The tap position indexes fragment.torrentClients, which must be in the order
 * the adapter shows.
 */
package com.lanrivio.torrentsearch2.activities;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.lanrivio.torrentsearch2.adapters.ClientListAdapter;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;

final class TorrentClientClickListener implements AdapterView.OnItemClickListener {
    final SettingsActivity2.SettingsFragment fragment;
    final ClientListAdapter adapter;
    final AlertDialog dialog;

    TorrentClientClickListener(SettingsActivity2.SettingsFragment fragment,
                               ClientListAdapter adapter, AlertDialog dialog) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int newPosition, long id) {
        adapter.selectedPosition = newPosition;
        adapter.notifyDataSetChanged();
        // The package is read before loadTorrentClients replaces torrentClients, so the position
        // still refers to the list the user saw.
        PreferenceUtils.setDefaultClient(fragment.torrentClients.get (newPosition).activityInfo.packageName,
                fragment.getActivity());
        fragment.loadTorrentClients();
        dialog.dismiss();
    }


}
