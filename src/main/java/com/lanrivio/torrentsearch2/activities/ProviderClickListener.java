/*
 * Responds to a tap in the search-provider picker. It stores the tapped provider's id and name in
 * preferences, refreshes the provider preference's summary and closes the picker. The providers
 * list must be in the same order as the list rows, because the tap position indexes it directly.
 */
package com.lanrivio.torrentsearch2.activities;

import android.view.View;
import android.widget.AdapterView;

import com.lanrivio.torrentsearch2.logic.experimental.SearchProvider;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;

import java.util.ArrayList;

final class ProviderClickListener implements AdapterView.OnItemClickListener {
    final SettingsActivity2.SettingsFragment fragment;
    final ArrayList<SearchProvider> providers;

    ProviderClickListener(SettingsActivity2.SettingsFragment fragment, ArrayList<SearchProvider> providers) {
        this.fragment = fragment;
        this.providers = providers;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PreferenceUtils.setProviderId(providers.get(position).id, fragment.getActivity());
        PreferenceUtils.setProviderName(providers.get(position).name, fragment.getActivity());
        // The summary is read back from preferences rather than taken from the list, so it shows
        // exactly what was stored.
        fragment.providerPreference.setSummary(PreferenceUtils.getProviderName(fragment.getActivity()));
        // providerDialog must already be set on the fragment. The fragment assigns it right before
        // showing the picker that carries this listener.
        fragment.providerDialog.dismiss();
    }
}
