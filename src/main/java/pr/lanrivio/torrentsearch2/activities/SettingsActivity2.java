/*
 * Builds the app's settings screen: the activity applies the saved theme and hosts one preference
 * fragment, which wires each preference row to a dialog, a saved setting or another screen. The
 * fragment finds installed apps that can open magnet links and are on a configured package list,
 * and shows them for choosing a default client. A theme picker saves a light or dark colour slot
 * and restarts the app through the splash screen so the new theme applies everywhere. The
 * concurrent-search switch and the provider row are linked: while concurrent search is on, the
 * provider row looks disabled. Picking providers happens in a dialog fragment that reports back
 * with request code 957.
 */
package pr.lanrivio.torrentsearch2.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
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
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.DisabledAppearancePreference;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.activities.SearchHistoryActivity;
import com.lanrivio.torrentsearch2.activities.ThemedActivity;
import com.lanrivio.torrentsearch2.adapters.ClientListAdapter;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;
import com.lanrivio.torrentsearch2.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import pr.lanrivio.torrentsearch2.dialogs.ProviderDialogFragment;
import pr.lanrivio.torrentsearch2.providers.ProviderRegistry;
import pr.lanrivio.torrentsearch2.utils.AppConfig;
import pr.lanrivio.torrentsearch2.utils.ThemeHelper;
import pr.lanrivio.torrentsearch2.utils.ProviderPrefs;

public class SettingsActivity2 extends ThemedActivity {

    /**
     * Kept so that onCreate can point a restored provider dialog at the same fragment instance it
     * has just committed.
     */
    private SettingsFragment settingsFragment;

    @TargetApi(11)
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Row showing the chosen providers; it is greyed out while concurrent search is on, and
         * its click handler checks that state.
         */
        private DisabledAppearancePreference providerPreference;

        /**
         * selectedClientIndex is a position in torrentClients, or -1 for no default client;
         * themeIndex is a light colour slot from 0 to 5 shared by the theme dialog's circle taps
         * and its OK button.
         */
        int selectedClientIndex = -1, themeIndex;

        /**
         * Null until refreshTorrentClients runs; onCreate calls it before any click handler can
         * open the client dialog.
         */
        ArrayList<ResolveInfo> torrentClients;

        /**
         * Joins the selected provider names with ", " and then cuts the trailing separator, so
         * providers A and B give "A, B".
         */
        private void updateProviderSummary() {
            String summary = "";
            try {
                for (int i=0; i<ProviderPrefs.getSelectedProviders(getActivity()).length; i++)
                {
                    summary += ProviderRegistry.getInstance(getActivity()).getProvider(ProviderPrefs.getSelectedProviders(getActivity())[i]).name + ", ";
                }
              // With no providers selected the string is still empty, so this substring throws;
              // the catch leaves the summary empty.
              summary = summary.substring(0, summary.length() - 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            providerPreference.setSummary(summary);
        }

        /**
         * Rebuilds the client list from scratch and sets the client row's summary to the label of
         * the saved default, or to "none" when no listed app matches.
         */
        final void refreshTorrentClients() {
            torrentClients = new ArrayList<ResolveInfo>();
            // Sample magnet link, used only to find the apps that can open magnet links
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // queryIntentActivities with MATCH_DEFAULT_ONLY only returns activities declaring the
            // DEFAULT category, so the query intent carries it too.
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("magnet:?xt=urn:btih:cd45dbf7e17267362dab3adc76320038abc710b9"));

            PackageManager packageManager = getActivity().getPackageManager();

            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            
            if (activities.size() > 0) {
            	for (ResolveInfo res : activities) {
                    Intent predefinedIntent = (Intent)intent.clone();
                    predefinedIntent.setPackage(res.activityInfo.packageName);
                    // Only apps whose package is on the configured list are kept; an app that
                    // handles magnet links but is not listed never appears.
                    String p[] = AppConfig.getTorrentClientPackages(getActivity());
                    for (int i=0; i<p.length; i++)
                    {
                        if (res.activityInfo.packageName.equals(p[i])) {
                            torrentClients.add(res);
                        }
                    }
                }
            }

            // Reset first, so if the saved default app was uninstalled the row falls back to
            // "none" instead of keeping a stale name.
            findPreference("default_torrent_client_key").setSummary(R.string.none);

            // selectedClientIndex is only ever set here on a match, never cleared, so callers that
            // remove the default reset it themselves.
            for (int i=0; i<torrentClients.size(); i++) {
                if (PreferenceUtils.getDefaultClient(getActivity()) != null) {
                    if (PreferenceUtils.getDefaultClient(getActivity()).equals(torrentClients.get(i).activityInfo.packageName)) {
                        selectedClientIndex = i;
                        findPreference("default_torrent_client_key").setSummary(torrentClients.get(i).loadLabel(getActivity().getPackageManager()));
                    }
                }
            }
        }

        /**
         * Shows six colour circles plus a light/dark switch; OK saves the choice and restarts the
         * app.
         */
        void showThemeChooser() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeHelper.getDialogTheme(getActivity()));
            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_theme, null);

            int drawableIds[] = new int[] {
                    R.drawable.oval_theme1,
                    R.drawable.oval_theme2,
                    R.drawable.oval_theme3,
                    R.drawable.oval_theme4,
                    R.drawable.oval_theme5,
                    R.drawable.oval_theme6,

            };

            // Light styles sit at positions 0 to 5 and their dark forms at 6 to 11 in the same
            // order, so position = circle index + 6 when dark.
            int styleIds[] = new int[] {
                    R.style.AppTheme1,
                    R.style.AppTheme2,
                    R.style.AppTheme3,
                    R.style.AppTheme4,
                    R.style.AppTheme5,
                    R.style.AppTheme6,
                    R.style.AppTheme1Dark,
                    R.style.AppTheme2Dark,
                    R.style.AppTheme3Dark,
                    R.style.AppTheme4Dark,
                    R.style.AppTheme5Dark,
                    R.style.AppTheme6Dark
            };

            int alertStyleIds[] = new int[] {
                    R.style.MyAlertDialogStyle1,
                    R.style.MyAlertDialogStyle2,
                    R.style.MyAlertDialogStyle3,
                    R.style.MyAlertDialogStyle4,
                    R.style.MyAlertDialogStyle5,
                    R.style.MyAlertDialogStyle6,
                    R.style.MyAlertDialogStyle1Dark,
                    R.style.MyAlertDialogStyle2Dark,
                    R.style.MyAlertDialogStyle3Dark,
                    R.style.MyAlertDialogStyle4Dark,
                    R.style.MyAlertDialogStyle5Dark,
                    R.style.MyAlertDialogStyle6Dark
            };

            // selectedIndex stays 0 if the current style is not found in styleIds, so the first
            // circle is checked by default.
            int selected = ThemeHelper.getThemeStyle(getActivity()), selectedIndex = 0;
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.dialogThemeMainLayout);
            final SwitchCompat sw = (SwitchCompat) v.findViewById(R.id.switchTheme);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            final ImageView[] themeViews = new ImageView[drawableIds.length];
            for (int i=0; i<themeViews.length; i++) {
                final int index = i;
                themeViews[i] = new ImageView(getActivity());
                int margin = (int) getResources().getDimension(R.dimen.theme_circe_setting_margin);
                themeViews[i].setPadding(margin,margin,margin,margin);
                int size = (int) getResources().getDimension(R.dimen.theme_circe_setting_size);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.gravity = Gravity.CENTER;
                lp.setMargins(margin, margin, margin, margin);
                themeViews[i].setLayoutParams(lp);
                themeViews[i].setBackgroundResource(drawableIds[i]);
                themeViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts the check mark on the tapped circle, clears it from the rest, and
                        // records the slot in themeIndex for the OK button.
                        for (int j = 0; j < themeViews.length; j++) {
                            if (j == index) {
                                themeViews[j].setImageResource(R.drawable.ic_action_navigation_check);
                                themeIndex = j;
                            }
                            else
                                themeViews[j].setImageResource(0);
                        }
                    }
                });
                ll.addView(themeViews[i]);
            }
            for (int i=0; i<styleIds.length; i++)
            {
                if (styleIds[i] == selected)
                    selectedIndex = i;
            }
            // Dark variants follow the six light ones; the switch picks between them
            if (selectedIndex >= 6) {
                selectedIndex = selectedIndex - 6;
                sw.setChecked(true);
            }
            else
                sw.setChecked(false);
            themeIndex = selectedIndex;
            themeViews[selectedIndex].setImageResource(R.drawable.ic_action_navigation_check);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // drawableIds has 6 entries, so choosing circle 4 (index 3) with the switch on
                    // saves 3 + 6 = 9, the position of AppTheme4Dark in styleIds.
                    int dark_factor = 0;
                    if (sw.isChecked())
                        dark_factor = drawableIds.length;
                    // Both colour arrays are indexed by the light slot 0 to 5, not by the combined
                    // value.
                    ThemeHelper.saveTheme(themeIndex + dark_factor,
                            getResources().getIntArray(R.array.theme_colors)[themeIndex],
                            getResources().getIntArray(R.array.theme_colors_dark)[themeIndex], getActivity());
                    Intent i = new Intent(getActivity(), SplashActivity.class);
                    // Clearing the task and starting again at the splash screen recreates every
                    // activity, so each one picks up the newly saved theme.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    getActivity().finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(true);

            builder.setView(v);
            builder.create();
            builder.show();
        }

        /**
         * Shows a toast when no listed client is installed; otherwise shows a single-choice list
         * of clients with the saved default highlighted.
         */
        void showDefaultClientDialog() {
            AlertDialog dialog;
            if (torrentClients.size() == 0)
                Toast.makeText(getActivity(), R.string.no_torrent_clients_on_this_device, Toast.LENGTH_SHORT).show();
            else {
                // Recomputes the saved default's position in case it changed since the last
                // refresh.
                for (int i=0; i<torrentClients.size(); i++) {
                    if (PreferenceUtils.getDefaultClient(getActivity()) != null) {
                        if (PreferenceUtils.getDefaultClient(getActivity()).equals(torrentClients.get(i).activityInfo.packageName)) {
                            selectedClientIndex = i;
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeHelper.getDialogTheme(getActivity()));
                final ListView lv = new ListView(getActivity());
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                final ClientListAdapter adapter = new ClientListAdapter(getActivity(),
                        R.layout.torrent_clients_list_item, torrentClients);
                lv.setAdapter(adapter);
                lv.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
                builder.setTitle(R.string.choose_default_torrent_client);
                builder.setNegativeButton(R.string.no_default_client_ask_me_every_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters: refreshTorrentClients never clears selectedClientIndex,
                        // so it is set to -1 only after the refresh.
                        PreferenceUtils.setDefaultClient(null, getActivity());
                        refreshTorrentClients();
                        selectedClientIndex = -1;
                    }
                });
                builder.setCancelable(true);
                builder.setView(lv);
                dialog = builder.create();
                dialog.show();

                // Attached after show(); the dialog variable is assigned once above, so the
                // anonymous listener can capture it.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping a client saves its package as the default, refreshes the row
                        // summary through refreshTorrentClients, and closes the dialog.
                        adapter.selectedPosition = position;
                        adapter.notifyDataSetChanged();
                        PreferenceUtils.setDefaultClient(torrentClients.get(position).activityInfo.packageName, getActivity());
                        refreshTorrentClients();
                        dialog.dismiss();
                    }
                });

                // The adapter uses this position to mark the current default; -1 marks no row.
                adapter.selectedPosition = selectedClientIndex;
                }
            }
            
        /**
         * Request code 957 and tag "ch_pr_df" must match onActivityResult and the activity's
         * onCreate, which use them to route the result and re-target the dialog after recreation.
         */
        void showProviderDialog() {
            ProviderDialogFragment providerDialogFragment = ProviderDialogFragment.newInstance();
            providerDialogFragment.setTargetFragment(this, 957);
            providerDialogFragment.show(getFragmentManager(), "ch_pr_df");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 957 is the code used for the provider dialog, so only that result refreshes the
            // provider summary.
            if (requestCode == 957) {
                updateProviderSummary();
            }

        }

        /**
         * Loads the shared preference layout, fills the client list, then attaches a handler to
         * each row; the provider row's enabled look and summary are set last, once
         * providerPreference is known.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // The shared rows hold the main screen's "clear suggestions", which this screen has no job for.
            getPreferenceScreen().removePreference(findPreference("clear_suggestions"));
            refreshTorrentClients();
            providerPreference = (DisabledAppearancePreference) findPreference("torrent_search_provider2");
            findPreference("pref_choose_theme").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showThemeChooser();
                    return false;
                }
            });
            findPreference("default_torrent_client_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showDefaultClientDialog();
                    return false;
                }
            });
            // Returning false stops the checkbox from saving the new value itself; the handler
            // writes the value and ticks the box by hand, so turning the option on can wait for a
            // confirmation dialog.
            findPreference("concurrent_search").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, final Object newValue) {
                    // The stored value is still the old one here, so false means the user is
                    // turning concurrent search on, which needs confirmation; turning it off
                    // applies at once.
                    if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("concurrent_search", false)) {
                        new AlertDialog.Builder(getActivity(), ThemeHelper.getDialogTheme(getActivity()))
                                .setTitle(getString(R.string.concurrent_setting_title))
                                .setMessage(getString(R.string.concurrent_search_alert_message))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("concurrent_search", (Boolean) newValue).commit();
                                        ((CheckBoxPreference) findPreference("concurrent_search")).setChecked((Boolean) newValue);
                                        // Concurrent search and single-provider choice exclude
                                        // each other, so the provider row is greyed whenever
                                        // concurrent search is on.
                                        providerPreference.setContentEnabled(!(Boolean) newValue);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("concurrent_search", (Boolean) newValue).commit();
                        ((CheckBoxPreference) findPreference("concurrent_search")).setChecked((Boolean) newValue);
                        providerPreference.setContentEnabled(!(Boolean) newValue);
                    }
                    return false;
                }
            });
            findPreference("rate_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Tries the store app through a market: URI first and falls back to the
                    // store's web page over https if no app can handle that scheme.
                    final String appPackageName = getString(R.string.market_packagename);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    return false;
                }
            });
            findPreference("contact_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A mailto URI with ACTION_SENDTO limits the chooser to email apps.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.contact_email), null));
                    startActivity(Intent.createChooser(intent, "Email"));
                    return false;
                }
            });
            findPreference("more").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    WebUtils.openUrl(getString(R.string.my_website), getActivity());
                    return false;
                }
            });
            findPreference("search_history").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), SearchHistoryActivity.class));
                    return false;
                }
            });

            // Sets the provider row's look from the stored flag, because the change handler above
            // only runs on later changes.
            providerPreference.setContentEnabled(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("concurrent_search", false));
            updateProviderSummary();
            providerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // When the row is greyed out, the user is offered to turn concurrent search
                    // off; saying yes saves false, unticks the checkbox, re-enables the row and
                    // opens the provider dialog.
                    if (providerPreference.isContentEnabled())
                        showProviderDialog();
                    else {
                        new AlertDialog.Builder(getActivity(), ThemeHelper.getDialogTheme(getActivity()))
                                .setMessage(getString(R.string.re_enable_single_provider_search_alert_msg))
                                .setNegativeButton(getString(android.R.string.no), null)
                                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("concurrent_search", false).commit();
                                        ((CheckBoxPreference) findPreference("concurrent_search")).setChecked(false);
                                        providerPreference.setContentEnabled(true);
                                        showProviderDialog();
                                    }
                                }).show();
                    }
                    return false;
                }
            });
        }
    }
    

    /**
     * Accepts only the plain PreferenceFragment class and this screen's own SettingsFragment by
     * name; any other fragment name is refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (PreferenceFragment.class.getName().equals(fragmentName))
            return true;
        if (SettingsFragment.class.getName().equals(fragmentName))
            return true;
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the theme is in place before any view is inflated.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = super.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A new fragment replaces the content on every creation, including after rotation, so a
        // provider dialog restored by the fragment manager would still target the old instance.
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        // Re-targets a restored provider dialog at the new fragment with the same request code, so
        // its result still reaches updateProviderSummary.
        ProviderDialogFragment providerDialogFragment = (ProviderDialogFragment) getFragmentManager().findFragmentByTag("ch_pr_df");
        if (providerDialogFragment != null)
            providerDialogFragment.setTargetFragment(settingsFragment, 957);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow goes to this activity's declared parent; other items are left
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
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
}
