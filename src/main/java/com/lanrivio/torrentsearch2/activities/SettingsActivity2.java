/*
 * Hosts the app's settings screen. The activity applies the user's theme, shows an Up button and
 * puts a single SettingsFragment in its content area. The fragment inflates the general
 * preferences and wires listeners that open dialogs for theme, default torrent client, search
 * provider, concurrent search and history clearing, plus external links. Those dialogs hand their
 * results to small listener classes that call back into the fragment's package-private fields and
 * loadTorrentClients. The fragment therefore holds the shared state: the detected clients, the
 * provider preference and dialog, and the theme index being edited. Values are persisted through
 * SharedPreferences and PreferenceUtils.
 */
package com.lanrivio.torrentsearch2.activities;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lanrivio.torrentsearch2.DisabledAppearancePreference;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.adapters.ClientListAdapter;
import com.lanrivio.torrentsearch2.logic.experimental.SearchActivity2;
import com.lanrivio.torrentsearch2.logic.experimental.SearchProvider;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;
import com.lanrivio.torrentsearch2.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity2 extends ThemedActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // When the activity is started with a fragment name, only these two class names may be
        // attached; any other name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Called before super.onCreate, so whatever theme it sets is already in place when the
        // activity's views are created.
        ThemeUtils.applyTheme(this);
        super.onCreate(bundle);
        FlurryAgent.onPageView();
        android.support.v7.app.ActionBar actionBar = super.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the Action Bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // replace rather than add. On recreation the framework restores the old fragment, and
        // replace swaps it out instead of stacking a second settings fragment on top.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow just closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @TargetApi(11)
    public static class SettingsFragment extends PreferenceFragment implements ThemeChoice {

        /**
         * ProviderClickListener writes this preference's summary, and the concurrent-search
         * setting switches its enabled look on and off.
         */
        DisabledAppearancePreference providerPreference;
        /**
         * Filled by loadTorrentClients. TorrentClientClickListener indexes it by tap position, so
         * the client dialog's adapter must show it in the same order.
         */
        ArrayList<ResolveInfo> torrentClients;
        /**
         * Circle position 0 to 5 of the theme being edited in the theme dialog. Whether the dark
         * variant is used is kept separately by the dialog's switch.
         */
        int selectedThemeIndex;
        /**
         * The most recent provider picker, kept so ProviderClickListener can dismiss it.
         */
        AlertDialog providerDialog;
        /**
         * Position of the stored default client in torrentClients, or -1 when none matches.
         */
        private int defaultClientIndex = -1;

        @Override
        public int getSelectedThemeIndex() {
            return selectedThemeIndex;
        }

        @Override
        public void setSelectedThemeIndex(int index) {
            selectedThemeIndex = index;
        }

        /**
         * Rebuilds torrentClients and the default-client summary from scratch. It runs on create,
         * after a client is picked and after the default is cleared.
         */
        final void loadTorrentClients() {
            torrentClients = new ArrayList<ResolveInfo>();
            Intent queryIntent =
                    new Intent(Intent.ACTION_VIEW);
            queryIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The query asks which activities accept ACTION_VIEW for a magnet URI. Only the URI's
            // scheme is relevant to which handlers match.
            queryIntent.setData(Uri.parse("magnet:?xt=urn:btih:cd45dbf7e17267362dab3adc76320038abc710b9"));
            List<ResolveInfo> torrentList =
                    getActivity().getPackageManager().queryIntentActivities(queryIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            if (torrentList.size() > 0) {
                for (ResolveInfo info : torrentList) {
                    Intent p = (Intent) queryIntent.clone();
                    p.setPackage(info.activityInfo.packageName);
                    String[] clientPackages;
                    try {
                        // Falls back to the built-in package list when WebUtils.clientPackages is
                        // null or reading it throws.
                        if(WebUtils.clientPackages != null) {
                            clientPackages = WebUtils.clientPackages;
                        } else {
                            clientPackages = WebUtils.defaultClientPackages;
                        }
                    } catch (Exception e) {
                        clientPackages = WebUtils.defaultClientPackages;
                    }
                    // Only handlers whose package appears in the allowed list are kept, so other
                    // apps that open magnet links never show up as clients. A package listed twice
                    // in that list is added twice.
                    for (int i = 0; i < clientPackages.length; i++) {
                        if (info.activityInfo.packageName.equals(clientPackages[i])) {
                            torrentClients.add(info);
                        }
                    }
                }
            }
            Preference defaultClientPreference = findPreference("default_torrent_client_key");
            // Reset to none first, so the summary does not keep an old name when no detected
            // client matches the stored default.
            defaultClientPreference.setSummary(R.string.none);
            // defaultClientIndex is not reset here; with no match it keeps its earlier value. The
            // default-client click handler resets it to -1 before its own scan. If several entries
            // match, the last one wins.
            for(int i = 0; i < torrentClients.size(); i++) {
                if (PreferenceUtils.getDefaultClient(getActivity()) != null
                        && PreferenceUtils.getDefaultClient(getActivity()).equals(torrentClients.get(i).activityInfo.packageName)) {
                    defaultClientIndex = i;
                    Preference defaultPreference = findPreference("default_torrent_client_key");
                    defaultPreference.setSummary(torrentClients.get(i).loadLabel(getActivity().getPackageManager()));
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before any findPreference call below, or those
            // lookups return null.
            addPreferencesFromResource(R.xml.pref_general);

            loadTorrentClients();

            // The cast requires the entry with this key in the XML to be a
            // DisabledAppearancePreference.
            providerPreference = (DisabledAppearancePreference) findPreference("torrent_search_provider2");

            Preference choose_theme = findPreference("pref_choose_theme");
            choose_theme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder =
                            new AlertDialog
                                    .Builder(getActivity(), ThemeUtils.getDialogTheme(getActivity()));
                    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_theme, null);

                    // circleIds holds six colours. themeIds and alertStyleIds list the six light
                    // styles and then the six dark ones in the same colour order, so a dark index
                    // is the light index plus 6.
                    final int[] circleIds = {R.drawable.oval_theme1, R.drawable.oval_theme2,
                            R.drawable.oval_theme3, R.drawable.oval_theme4, R.drawable.oval_theme5,
                            R.drawable.oval_theme6};
                    final int[] themeIds = {R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3,
                            R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6,
                            R.style.AppTheme1Dark, R.style.AppTheme2Dark, R.style.AppTheme3Dark,
                            R.style.AppTheme4Dark, R.style.AppTheme5Dark, R.style.AppTheme6Dark};
                    final int[] alertStyleIds = {R.style.MyAlertDialogStyle1, R.style.MyAlertDialogStyle2, R.style.MyAlertDialogStyle3,
                            R.style.MyAlertDialogStyle4, R.style.MyAlertDialogStyle5, R.style.MyAlertDialogStyle6,
                            R.style.MyAlertDialogStyle1Dark, R.style.MyAlertDialogStyle2Dark, R.style.MyAlertDialogStyle3Dark,
                            R.style.MyAlertDialogStyle4Dark, R.style.MyAlertDialogStyle5Dark, R.style.MyAlertDialogStyle6Dark};
                    int selectedStyle = ThemeUtils.getThemeStyle(getActivity());
                    LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialogThemeMainLayout);
                    final SwitchCompat themeSwitch = (SwitchCompat) v.findViewById(R.id.switchTheme);

                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    final ImageView[] themeCircles = new ImageView[circleIds.length];
                    for (int i = 0; i < circleIds.length; i++) {
                        themeCircles[i] = new ImageView(getActivity());
                        int p = (int) getResources().getDimension(R.dimen.theme_circe_setting_margin);
                        themeCircles[i].setPadding(p, p, p, p);
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.theme_circe_setting_size),
                                        (int) getResources().getDimension(R.dimen.theme_circe_setting_size));
                        lp.gravity = Gravity.CENTER;
                        lp.setMargins(p, p, p, p);
                        themeCircles[i].setLayoutParams(lp);
                        themeCircles[i].setBackgroundResource(circleIds[i]);
                        // Every listener shares the same themeCircles array, so a tap can remove
                        // the check mark from all the other circles.
                        themeCircles[i].setOnClickListener(new ThemeClickListener(SettingsFragment.this, themeCircles, i));
                        layout.addView(themeCircles[i]);
                    }

                    // Looks up the current style in themeIds. If nothing matches, the first light
                    // theme stays selected.
                    selectedThemeIndex = 0;
                    for (int i = 0; i < themeIds.length; i++) {
                        if (themeIds[i] == selectedStyle) {
                            selectedThemeIndex = i;
                        }
                    }

                    // Dark styles sit six places after their light twin, so the index is folded
                    // back to 0 to 5 and the switch records darkness. Example: if the current
                    // style is AppTheme4Dark, it is found at index 9, which gives
                    // selectedThemeIndex 3 with the switch on.
                    if (selectedThemeIndex >= circleIds.length) {
                        selectedThemeIndex -= circleIds.length;
                        themeSwitch.setChecked(true);
                    } else {
                        themeSwitch.setChecked(false);
                    }

                    // Marks the current theme's circle. ThemeClickListener moves this mark when
                    // another circle is tapped.
                    themeCircles[selectedThemeIndex].setImageResource(R.drawable.ic_action_navigation_check);

                    // On OK, ThemeConfirmListener recombines the circle index and the switch state
                    // into a style index. Cancel applies nothing.
                    builder.setPositiveButton(R.string.ok, new ThemeConfirmListener(SettingsFragment.this, themeIds, themeSwitch, circleIds, alertStyleIds));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setCancelable(true);
                    builder.setView(v);
                    builder.create();
                    builder.show();
                    // Returning false reports the click as not handled, so the preference's
                    // default click processing still runs. The other click listeners below do the
                    // same.
                    return false;
                }
            });
            findPreference("default_torrent_client_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // With no detected clients, tapping this preference opens nothing.
                    if (torrentClients.size() != 0) {
                        // Recomputed on each open, because the stored default may have changed
                        // since loadTorrentClients last ran.
                        defaultClientIndex = -1;
                        for (int i = 0; i < torrentClients.size(); i++) {
                            if (PreferenceUtils.getDefaultClient(getActivity()) != null
                                    && PreferenceUtils.getDefaultClient(getActivity()).equals(torrentClients.get(i).activityInfo.packageName)) {
                                defaultClientIndex = i;
                            }
                        }

                        AlertDialog.Builder builder =
                                new AlertDialog
                                        .Builder(getActivity(), ThemeUtils.getDialogTheme(getActivity()));
                        ListView listView = new ListView(getActivity());
                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                        ClientListAdapter adapter = new ClientListAdapter(getActivity(), R.layout.torrent_clients_list_item,
                                torrentClients);
                        listView.setAdapter(adapter);
                        listView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);

                        builder.setTitle(R.string.choose_default_torrent_client);

                        // The negative button clears the stored default through
                        // ClearDefaultClientListener instead of just closing the dialog.
                        builder.setNegativeButton(R.string.no_default_client_ask_me_every_time, new ClearDefaultClientListener(SettingsFragment.this));

                        builder.setCancelable(true);
                        builder.setView(listView);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Set after create so TorrentClientClickListener can be handed the dialog
                        // it must dismiss.
                        listView.setOnItemClickListener(new TorrentClientClickListener(SettingsFragment.this, adapter, dialog));
                        // The adapter receives -1 when the stored default matches no detected
                        // client.
                        adapter.selectedPosition = defaultClientIndex;
                        return false;
                    }
                    return false;
                }
            });
            findPreference("concurrent_search").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, final Object newValue) {
                    // The stored value is read before it changes, so false here means the user is
                    // turning concurrent search on. That direction must be confirmed in a dialog
                    // first, while turning it off applies at once.
                    if(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("concurrent_search", false)) {
                        new AlertDialog.Builder(getActivity(), ThemeUtils.getDialogTheme(getActivity()))
                                .setTitle(getString(R.string.concurrent_setting_title))
                                .setMessage(getString(R.string.concurrent_search_alert_message))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                                .putBoolean("concurrent_search", (boolean) newValue)
                                                .commit();
                                        CheckBoxPreference concurrentSearchPref =
                                                (CheckBoxPreference) findPreference("concurrent_search");
                                        concurrentSearchPref.setChecked((boolean) newValue);
                                        // While concurrent search is on, the single-provider
                                        // preference gets its disabled appearance.
                                        providerPreference.setContentEnabled(!(boolean) newValue);
                                    }
                                })
                                .show();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean("concurrent_search", (boolean) newValue)
                                .commit();
                        CheckBoxPreference concurrentSearchPref = (CheckBoxPreference) findPreference("concurrent_search");
                        concurrentSearchPref.setChecked((boolean) newValue);
                        providerPreference.setContentEnabled(!(boolean) newValue);
                    }
                    // Returning false stops the framework from saving the value itself. Both
                    // branches above write it and set the checkbox by hand, which is what lets the
                    // confirmation dialog delay the change.
                    return false;
                }
            });

            Preference rateUsPref = findPreference("rate_us");
            rateUsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final String appPackageName = getString(R.string.market_packagename);
                    try {
                        // Tries the store app's market: scheme first. If no activity handles it,
                        // the same details page is opened over https instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    return false;
                }
            });
            Preference develperPref = findPreference("contact_us");
            develperPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                    // sending email.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", getString(R.string.contact_email), null));
                    startActivity(Intent.createChooser(emailIntent, "Email"));
                    return false;
                }
            });
            Preference myWebsitePref = findPreference("more");
            myWebsitePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    WebUtils.openUrl(getString(R.string.my_website), getActivity());
                    return false;
                }
            });
            Preference searchHistoryPref = findPreference("search_history");
            searchHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), SearchHistoryActivity.class));
                    return false;
                }
            });

            // Runs when a new provider value is offered to this preference. Returning true at the
            // end lets the framework keep the value as well as the explicit write below.
            providerPreference.setOnPreferenceChangeListener(new Preference
                    .OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putString("torrent_search_provider2", newValue.toString())
                            .commit();
                    // The static category and sort positions of both result screens go back to 0,
                    // so each starts from its first category and sort order for the new provider.
                    BaseTorrentListActivity.categoryIndex = 0;
                    BaseTorrentListActivity.sortOrder = 0;
                    SearchActivity2.categoryIndex = 0;
                    SearchActivity2.sortIndex = 0;
                    preference.setSummary(newValue.toString());


                    String selectedProvider = newValue.toString();
                    // Analytics failures are printed and swallowed, so they cannot stop the
                    // provider change from being accepted.
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("Provider selected", selectedProvider);
                        FlurryAgent.logEvent("Provider switched", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            // This summary is replaced a few steps later by the provider name from
            // PreferenceUtils.
            providerPreference.setSummary(PreferenceManager.getDefaultSharedPreferences
                    (getActivity()).getString("torrent_search_provider2", getString(R.string
                    .torrent_provider_torrentproject)));

            Preference searchSuggestionsPref = findPreference("clear_suggestions");
            searchSuggestionsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new AlertDialog.Builder(
                            getActivity(), ThemeUtils.getDialogTheme(getActivity()))
                            .setTitle(getString(R.string.settings_clear_hints))
                            .setMessage(getString(R.string.confirmation_delete_search_history))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // The deletion runs in ClearHistoryTask, which keeps the database
                                // work off the UI thread.
                                public void onClick(DialogInterface dialog, int id) {
                                    new ClearHistoryTask(SettingsFragment.this).execute();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                    return false;
                }
            });
            // The provider preference looks disabled while concurrent search is on. Its click
            // handler checks the same state to choose between the picker and the re-enable prompt.
            providerPreference.setContentEnabled(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("concurrent_search", false));
            providerPreference.setSummary(PreferenceUtils.getProviderName(getActivity()));
            providerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    if(providerPreference.isContentEnabled()) {
                        AlertDialog.Builder builder =
                                new AlertDialog
                                        .Builder(getActivity(), ThemeUtils.getDialogTheme(getActivity()));
                        ListView listView = new ListView(getActivity());
                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


                        ArrayList<SearchProvider> providers = SearchProvider.getProviders(getActivity());
                        String[] items = new String[providers.size()];

                        // index starts at 0, so the first provider is checked when none matches
                        // the stored id.
                        int index = 0;
                        for (int i = 0; i < providers.size(); i++) {
                            items[i] = providers.get(i).name;

                            if (providers.get(i).id == PreferenceUtils.getProviderId(getActivity())) {
                                index = i;
                            }
                        }
                        // Row order matches providers, which ProviderClickListener relies on when
                        // it indexes by tap position.
                        listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, items));
                        listView.setOnItemClickListener(new ProviderClickListener(SettingsFragment.this, providers));

                        builder.setTitle(R.string.search_provider);
                        builder.setCancelable(true);
                        builder.setView(listView);

                        providerDialog = builder.create();
                        providerDialog.show();

                        listView.setItemChecked(index, true); // select item
                    } else {
                        // While concurrent search is on, the user is first asked to turn it off.
                        // On yes, the setting is reset and the same picker as above is built and
                        // shown.
                        new AlertDialog.Builder(getActivity(), ThemeUtils.getDialogTheme(getActivity()))
                                .setMessage(getString(R.string.re_enable_single_provider_search_alert_msg))
                                .setNegativeButton(getString(android.R.string.no), null)
                                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Writes false directly and updates the checkbox with
                                        // setChecked, which does not invoke the concurrent-search
                                        // change listener and its confirmation.
                                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                                .putBoolean("concurrent_search", false)
                                                .commit();
                                        CheckBoxPreference concurrentSearchPref =
                                                (CheckBoxPreference) findPreference("concurrent_search");
                                        concurrentSearchPref.setChecked(false);
                                        providerPreference.setContentEnabled(true);


                                        AlertDialog.Builder builder =
                                                new AlertDialog
                                                        .Builder(getActivity(), ThemeUtils.getDialogTheme(getActivity()));
                                        ListView listView = new ListView(getActivity());
                                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


                                        ArrayList<SearchProvider> providers = SearchProvider.getProviders(getActivity());
                                        String[] items = new String[providers.size()];

                                        int index = 0;
                                        for (int i = 0; i < providers.size(); i++) {
                                            items[i] = providers.get(i).name;

                                            if (providers.get(i).id == PreferenceUtils.getProviderId(getActivity())) {
                                                index = i;
                                            }
                                        }
                                        listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, items));
                                        listView.setOnItemClickListener(new ProviderClickListener(SettingsFragment.this, providers));

                                        builder.setTitle(R.string.search_provider);
                                        builder.setCancelable(true);
                                        builder.setView(listView);

                                        providerDialog = builder.create();
                                        providerDialog.show();

                                        listView.setItemChecked(index, true); // select item
                                    }
                                }).show();
                    }
                    return false;
                }
            });
        }
    }


}
