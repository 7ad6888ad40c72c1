/*
 * Runs the main search screen. It takes a query from the autocomplete field or from an incoming
 * search-action intent, checks it, and starts one of two background search services with category,
 * sort and page set to zero. Replies come back as local broadcasts to the inner receiver. The
 * receiver hides the progress views, logs the outcome, and then opens a results screen, retries
 * once as a concurrent search, or shows a no-results dialog. The static sort and category tables
 * on BaseTorrentListActivity are rebuilt from the current provider on every resume and before each
 * concurrent retry. The receiver is registered in onResume and unregistered in onPause, so replies
 * sent while the screen is paused never reach it.
 */
package com.lanrivio.torrentsearch2.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adincube.sdk.BannerView;
import com.appnext.ads.interstitial.Interstitial;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.analytics.SearchLogger;
import com.lanrivio.torrentsearch2.model.BaseTorrent;
import com.lanrivio.torrentsearch2.logic.LogicIntentService;
import com.lanrivio.torrentsearch2.logic.experimental.ExperimentalTorrent;
import com.lanrivio.torrentsearch2.logic.experimental.LogicIntentService2;
import com.lanrivio.torrentsearch2.logic.experimental.SearchActivity2;
import com.lanrivio.torrentsearch2.logic.experimental.SearchProvider;
import com.lanrivio.torrentsearch2.suggestionsystem.SuggestionDatabase;
import com.lanrivio.torrentsearch2.suggestionsystem.SearchHistoryDatabase;
import com.lanrivio.torrentsearch2.adapters.SuggestionAdapter;
import com.lanrivio.torrentsearch2.utils.AdManager;
import com.lanrivio.torrentsearch2.utils.AppnextInterstitialCallback;
import com.lanrivio.torrentsearch2.utils.MoPubInterstitialListener;
import com.lanrivio.torrentsearch2.utils.NetworkUtils;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;
import com.lanrivio.torrentsearch2.utils.ProviderSetupTask;

import java.util.ArrayList;
import java.util.List;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

//main activity class
public class MainActivity extends AppCompatActivity {

    /** Components of MainActivity **/
    private TextView progressText;
    private FloatingActionButton searchFab;
    private ProgressBar progressBar;
    /**
     * Holds the query. Every method reads the text again when it runs, so logging and the results
     * screen use whatever the field holds when the reply arrives, not necessarily the text that
     * was searched.
     */
    private AutoCompleteTextView queryInput;
    private TextInputLayout inputLayout;

    //receiver for results from torrent service
    private SearchResultReceiver searchReceiver;
    /** Torrent List from Torrent Service **/
    private ArrayList<BaseTorrent> torrents;
    /** Torrent List from Advanced Torrent Service **/
    private ArrayList<ExperimentalTorrent> experimentalTorrents;
    /**
     * Set to true by startSearch and back to false by the receiver. It is saved across rotation,
     * but onResume then overwrites it from LogicIntentService.running. isQueryValid uses it to
     * reject a second search while one is in flight.
     */
    private boolean loading;

    /**
     * Written by startSearch for each search and read only through loadSuggestions, which turns
     * any read failure into an empty list.
     */
    private SuggestionDatabase suggestions;
    //suggestions list
    private List<String> suggestionList;
    //suggestion adapter
    private SuggestionAdapter suggestionAdapter;

    /**
     * Kept in a field so dismissProgress can close the provider-setup dialog from the setup
     * callbacks, and before a new dialog replaces it on retry.
     */
    private ProgressDialog progressDialog;

    /**
     * True only when the activity was started by the search-action intent. It blocks the launch
     * interstitial and the banner call in onResume for that start.
     */
    private boolean fromSearchAction;

    /**
     * Created in onCreate after the theme and provider work, and released in onDestroy before
     * super.
     */
    private AdManager adHelper;

    //go to suitable torrent list activity after receiving results from Torrent Service or AdvanceTorrentService
    private void openResultsActivity(ArrayList torrentList, boolean isConcurrent) {

        //check if we have to go to TorrentActivity or ConcurrentDetailActivity
        Intent torrentActivityIntent = null;

        // Read when the results arrive, so the query text sent along is the field's current
        // content.
        String query = queryInput.getText().toString();

        // Use different Torrent Activity according to Provider
        if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_torrentproject))) {
            // Each branch maps the stored provider id to its own list activity by comparing it
            // with a string resource. The concurrent check below can replace whatever was chosen
            // here.
            torrentActivityIntent = new Intent(this, TorrentProjActivity.class);
        } else if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_bitsnoop))) {
            torrentActivityIntent = new Intent(this, BitsnoopActivity.class);
        } else if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_extratorrent))) {
            torrentActivityIntent = new Intent(this, ExtraTorrentActivity.class);
        } else if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_torrentz))) {
            torrentActivityIntent = new Intent(this, TorrentZActivity.class);
        } else if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_tpb))) {
            torrentActivityIntent = new Intent(this, TpbActivity.class);
        }


        // The concurrent detail screen wins whenever this reply came from a concurrent search or
        // the concurrent_search preference is on, whatever the provider is.
        if (isConcurrent
                || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("concurrent_search", false))
            torrentActivityIntent = new Intent(this, ConcurrentDetailActivity.class);


        //send torrents to appropriate activity
        torrentActivityIntent.putExtra("intent_service_q_extra", query);
        // The raw ArrayList travels as a Serializable extra, so every element in it must be
        // serializable to cross the intent.
        torrentActivityIntent.putExtra("intent_service_objs_extra", torrentList);
        startActivity(torrentActivityIntent);
        // The counter is checked before it is increased. With frequency 3 and the counter reset to
        // 0, openings 1, 4, 7 and so on show an ad (counter 0, 3, 6). The frequency must be
        // non-zero, or the modulo throws.
        if (ApiConfig.isInterstitialEnabled(this) && ApiConfig.getInterstitialCounter(this) % ApiConfig.getInterstitialFrequency(this) == 0) {
            adHelper.showInterstitial();
        }
        // The counter goes up on every results opening, whether or not an ad was shown.
        ApiConfig.setInterstitialCounter(this, ApiConfig.getInterstitialCounter(this) + 1);
    }

    // Start Torrent Service
    private void startSearch(boolean isConcurrent) {
        // The preference forces concurrent mode even when the caller passed false. The flag below
        // therefore tells the receiver that no retry is left.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("concurrent_search", false))
            isConcurrent = true;
        String query = queryInput.getText().toString();

        // Show progressbar
        progressBar.setVisibility(View.VISIBLE);
        // In concurrent mode the text is left unchanged, so a retry message the receiver set just
        // before calling startSearch(true) stays visible.
        progressText.setVisibility(View.VISIBLE);
        if (!isConcurrent) {
            // Overwrites any message left from an earlier retry. onResume also resets the text to
            // this value.
            progressText.setText(R.string.search_in_progress);
        }

        // Start correct search service
        Intent logicIntentService = null;
        // The experimental flag chooses the service class only. The receiver tells the replies
        // apart by their broadcast action, not by anything set here.
        if (ApiConfig.isExperimentalEnabled(this)) {
            logicIntentService = new Intent(this, LogicIntentService2.class);
        } else {
            logicIntentService = new Intent(this, LogicIntentService.class);
        }
        // A new search always starts at category 0, sort 0 and page 0, and the query is taken from
        // the field at this moment.
        logicIntentService.putExtra("intent_service_q_extra", query);
        logicIntentService.putExtra("intent_service_cat_extra", 0);
        logicIntentService.putExtra("intent_service_sort_extra", 0);
        logicIntentService.putExtra("intent_service_page_extra", 0);
        // The receiver reads this same key from the reply to decide whether a concurrent retry is
        // still allowed. true means the fallback has already been used.
        logicIntentService.putExtra("concurrent_activated_for_now", isConcurrent);
        startService(logicIntentService);

        //first torrents are not available yet
        loading = true;

        //add query string to suggestions
        if (ApiConfig.isSuggestionsEnabled(getApplicationContext())) {
            // The query is stored before the list is reloaded, so the field ends up holding a list
            // that includes this query.
            suggestions.addSuggestion(queryInput.getText().toString());
            suggestionList = loadSuggestions();
        }
        //add to search history
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("search_history_enable", true)) {
            // Search history depends on its own preference, which defaults to true when unset, and
            // is separate from the suggestions setting.
            SearchHistoryDatabase historyDatabase = new SearchHistoryDatabase(getApplicationContext());
            historyDatabase.saveQuery(queryInput.getText().toString());
        }
        // Track number of searches
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(getString(R.string.pref_key_search_pressed_count), (PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.pref_key_search_pressed_count), 0) + 1)).commit();
    }

    //show Toast message
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    //check that user input is ok
    private boolean isQueryValid() {
        // The checks run in order: network, then an in-flight request, then length. Only the first
        // failing check reports, as a toast for the first two and as a field error for the last.
        boolean valid = true;
        String errorMessage = null;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            errorMessage = getString(R.string.alert_no_internet);
            showToast(errorMessage);
            valid = false;
        } else if (this.loading && LogicIntentService.running) {
            //check if a request is already in progress
            valid = false;
            // A request counts as in flight only when both this activity's loading flag and the
            // service's static running flag are true.
            errorMessage = getString(R.string.request_already_in_progress);
            showToast(errorMessage);
            hideKeyboard();
        } else {
            // The length is taken after trimming. "  a " trims to "a", length 1, and is rejected;
            // " ab" trims to "ab", length 2, and passes.
            if (queryInput.getText().toString().trim().length() <= 1) {
                valid = false;
                queryInput.setError(getString(R.string.query_too_short));
                // In portrait the keyboard stays up after a too-short query so the field can be
                // edited at once. In landscape it is hidden.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    hideKeyboard();
            } else {
                hideKeyboard();
            }

        }
        return valid;
    }

    //query input code
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    // Go to Search Result Activity
    private void openSearchActivity(ArrayList torrents, boolean concurrent) {
        // The same interstitial rule and counter as openResultsActivity are used here, so both
        // result paths advance one shared sequence.
        SearchActivity2.start(queryInput.getText().toString(), torrents, this, concurrent);
        if (ApiConfig.isInterstitialEnabled(this) && ApiConfig.getInterstitialCounter(this) % ApiConfig.getInterstitialFrequency(this) == 0) {
            adHelper.showInterstitial();
        }
        ApiConfig.setInterstitialCounter(this, ApiConfig.getInterstitialCounter(this) + 1);
    }

    // Set options according to provider
    private void setProviderOptions(boolean changed) {
        // Fall back to the default provider when the current one is not listed
        if (!ApiConfig.getProviderList(this).contains(ApiConfig.getProvider(this))) {
            // After this fallback the comparisons below run against a provider that appears in the
            // provider list.
            ApiConfig.setProvider(this, ApiConfig.getDefaultProvider(this));
        }
        // Each branch rewrites the static tables on BaseTorrentListActivity for one provider. A
        // table that a branch does not set keeps the value the previous provider left in it.
        if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_torrentproject))) {
            // Torrent Project
            BaseTorrentListActivity.sortNames = new String[]{
                    getString(R.string.sort_criteria_best),
                    getString(R.string.sort_criteria_seeders),
                    getString(R.string.sort_criteria_peers),
                    getString(R.string.sort_criteria_speed),
                    getString(R.string.sort_criteria_latest),
                    getString(R.string.sort_criteria_oldest),
                    getString(R.string.sort_criteria_sizeA),
                    getString(R.string.sort_criteria_sizeD),
            };
            // Sort values for this provider, in the same order as the names above.
            BaseTorrentListActivity.sortValues = new String[]{
                    "best", "seeders", "peers", "speed", "latest", "oldest", "sizeA", "sizeD",
            };
            BaseTorrentListActivity.categoryValues = new String[]{
                    "9000", "1000", "2000", "3000", "4000", "5000", "6000", "7000",
            };
            BaseTorrentListActivity.categoryNames = new String[]{
                    getString(R.string.category_all),
                    getString(R.string.category_audio),
                    getString(R.string.category_video),
                    getString(R.string.category_ebooks),
                    getString(R.string.category_images),
                    getString(R.string.category_mobile),
                    getString(R.string.category_games),
                    getString(R.string.category_applications)
            };
        } else if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_bitsnoop))) {
            // Bitsnoop
            BaseTorrentListActivity.sortNames = new String[]{
                    getString(R.string.sort_criteria_best),
                    getString(R.string.sort_criteria_seeders),
                    getString(R.string.sort_criteria_latest),
                    getString(R.string.sort_criteria_oldest),
                    getString(R.string.sort_criteria_sizeD),
                    getString(R.string.sort_criteria_sizeA),
            };
            // Six sort values, one for each of the six names above.
            BaseTorrentListActivity.sortValues = new String[]{
                    "c/d", "s/d", "a/d", "a/a", "z/d", "z/a"
            };
            BaseTorrentListActivity.categoryNames = new String[]{
                    getString(R.string.category_all),
                    getString(R.string.category_video),
                    getString(R.string.category_audio),
                    getString(R.string.category_games),
                    getString(R.string.category_applications),
            };
            BaseTorrentListActivity.categoryValues = new String[]{
                    "all",
                    "video",
                    "audio",
                    "games",
                    "software"
            };
        } else if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_extratorrent))) {
            // ExtraTorrent
            BaseTorrentListActivity.sortValues = new String[]{
                    getString(R.string.sort_criteria_best),
                    getString(R.string.sort_criteria_seeders),
                    "Leechers",
                    getString(R.string.sort_criteria_latest),
                    getString(R.string.sort_criteria_oldest),
                    getString(R.string.sort_criteria_sizeA),
                    getString(R.string.sort_criteria_sizeD)
            };
            BaseTorrentListActivity.sortNames = new String[]{
                    getString(R.string.sort_criteria_best),
                    getString(R.string.sort_criteria_seeders),
                    "Leechers",
                    getString(R.string.sort_criteria_latest),
                    getString(R.string.sort_criteria_oldest),
                    getString(R.string.sort_criteria_sizeA),
                    getString(R.string.sort_criteria_sizeD)
            };
            BaseTorrentListActivity.categoryNames = new String[]{
                    getString(R.string.category_all),
                    getString(R.string.category_video),
                    getString(R.string.category_audio),
                    getString(R.string.category_images),
                    getString(R.string.category_games),
                    getString(R.string.category_applications),
                    getString(R.string.category_ebooks)
            };
            BaseTorrentListActivity.categoryValues = new String[]{
                    "0",
                    "4",
                    "5",
                    "6",
                    "3",
                    "7",
                    "2",
                    "6"
            };
        } else if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_torrentz))) {
            // Torrentz
            BaseTorrentListActivity.sortValues = new String[]{
                    "",
                    "S",
                    "N",
                    "A"
            };
            // This branch sets only the sort tables. The category tables carry over from whichever
            // provider set them last.
            BaseTorrentListActivity.sortNames = new String[]{
                    getString(R.string.sort_criteria_peers),
                    getString(R.string.sort_criteria_sizeD),
                    getString(R.string.sort_criteria_best),
                    getString(R.string.sort_criteria_latest)
            };
        } else if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_tpb))) {
            // Pirate Bay
            BaseTorrentListActivity.sortNames = new String[]{
                    getString(R.string.sort_criteria_best),
                    getString(R.string.sort_criteria_seeders),
                    getString(R.string.sort_criteria_latest),
                    getString(R.string.sort_criteria_oldest),
                    getString(R.string.sort_criteria_sizeA),
                    getString(R.string.sort_criteria_sizeD),

            };
            // Six sort values, matching the six sort names above.
            BaseTorrentListActivity.sortValues = new String[]{
                    "99",
                    "7",
                    "3",
                    "4",
                    "6",
                    "5"
            };
            BaseTorrentListActivity.categoryValues = new String[]{
                    "0",
                    "100",
                    "200",
                    "300",
                    "400",
                    "601",
                    "603"
            };
            BaseTorrentListActivity.categoryNames = new String[]{
                    getString(R.string.category_all),
                    getString(R.string.category_audio),
                    getString(R.string.category_video),
                    getString(R.string.category_applications),
                    getString(R.string.category_games),
                    getString(R.string.category_ebooks),
                    getString(R.string.category_images)
            };
        }

        // Runs for a concurrent retry (changed is true) or when the concurrent preference is on.
        // It replaces sortNames and both category tables but keeps the sortValues chosen by the
        // provider branch above.
        if (changed || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("concurrent_search", false)) {
            BaseTorrentListActivity.sortNames = new String[]{
                    getString(R.string.sort_criteria_seeders),
                    "Leechers",
                    getString(R.string.sort_criteria_sizeD),
                    getString(R.string.sort_criteria_sizeA)
            };

            BaseTorrentListActivity.categoryNames = new String[]{
                    getString(R.string.category_all),
                    getString(R.string.category_video),
                    getString(R.string.category_audio),
                    getString(R.string.category_games),
                    getString(R.string.category_applications)
            };

            BaseTorrentListActivity.categoryValues = new String[]{
                    "0",
                    "4",
                    "5",
                    "6",
                    "3",
                    "7",
                    "2",
                    "6"
            };
        }
    }

    //load suggestions from database
    private List<String> loadSuggestions() {
        // Any database failure is printed and turned into an empty list, so callers and the
        // adapter always get a non-null list.
        try {
            return suggestions.getAll();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private void dismissProgress() {
        // Exceptions thrown by dismiss, for example when the window has already gone, are printed
        // and ignored.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runProviderSetup() {
        // When the preferences hold no experimental_enable key, setup runs behind a blocking
        // dialog and recreates the activity on success. When the key exists, setup runs silently
        // and only rebuilds the provider tables.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("experimental_enable")) {
            dismissProgress();
            try {
                // The arguments are no title, indeterminate, and not cancelable, so the screen
                // stays blocked until a callback dismisses the dialog.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.configuring_search_providers_message), true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ProviderSetupTask p = new ProviderSetupTask(new ProviderSetupTask.SetupCallback() {
                @Override
                public void onSuccess() {
                    setProviderOptions(false);
                    dismissProgress();
                    // Recreating the activity reruns onCreate, which reapplies the theme and the
                    // provider preferences with the values setup has just stored.
                    recreate();
                }

                @Override
                public void onFailure() {
                    dismissProgress();
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(R.string.alert_no_internet)
                            .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry goes back into runProviderSetup, which checks the key
                                    // again and shows a new progress dialog.
                                    runProviderSetup();
                                }
                            }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing Close ends the activity instead of leaving a screen whose
                            // providers are not set up.
                            finish();
                        }
                    })
                            .show();
                }
            });
            p.execute(this);
        } else {
            // On later launches, setup runs with no dialog and only refreshes the sort and
            // category tables when it succeeds.
            ProviderSetupTask p = new ProviderSetupTask(new ProviderSetupTask.SetupCallback() {
                @Override
                public void onSuccess() {
                    setProviderOptions(false);
                }

                @Override
                public void onFailure() {

                }
            });
            p.execute(this);
        }
    }

    private void showInterstitialAd() {
        // Every condition must hold: ads are enabled, this is not a search-action start, setup has
        // stored its key, and the launch count is positive and a multiple of the launch frequency.
        // With frequency 3 and the count reset to 0, the calls that see counts 3, 6, 9 pass; the
        // first call, which sees 0, never does.
        if (ApiConfig.isAdsEnabled(this) && !fromSearchAction && PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("experimental_enable") && ApiConfig.getLaunchCount(this) > 0 && ApiConfig.getLaunchCount(this) % ApiConfig.getLaunchFrequency(this) == 0) {
            if (!"free".equals("free")) {
                // Load an interstitial from the configured ad network
                if (ApiConfig.getInterstitialNetwork(adHelper.activity).equals("adincube")) {
                    com.adincube.sdk.d.a_2.a().c(adHelper.activity);
                } else if (ApiConfig.getInterstitialNetwork(adHelper.activity).equals("appnext")) {
                    try {
                        String appnextId = ApiConfig.getAppnextId(adHelper.activity) != null
                                && ApiConfig.getAppnextId(adHelper.activity).length() != 0
                                ? ApiConfig.getAppnextId(adHelper.activity) : adHelper.activity.getString(R.string.appnext_id);
                        adHelper.appnextInterstitial = new Interstitial(adHelper.activity, appnextId);
                        adHelper.appnextInterstitial.setAutoPlay(true);
                        adHelper.appnextInterstitial.setOnAdLoadedCallback(new AppnextInterstitialCallback(adHelper, true));
                        adHelper.appnextInterstitial.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    adHelper.mopubInterstitial = new MoPubInterstitial(adHelper.activity, ApiConfig.getInterstitialAdUnitId(adHelper.activity));
                    adHelper.mopubInterstitial.setInterstitialAdListener(new MoPubInterstitialListener(adHelper, true));
                    adHelper.mopubInterstitial.load();
                }
            }
        }
        // The launch count goes up on every call, whether or not the conditions above held.
        ApiConfig.setLaunchCount(this, ApiConfig.getLaunchCount(this) + 1);
    }


    private void hideKeyboard() {
        // When nothing has focus there is no window token to use, so the keyboard is left as it
        // is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset launch count
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A one-time reset of both ad counters, guarded by a flag key. Once the flag is written as
        // false, later launches skip this block.
        if (preferences.getBoolean("is_first_launch_3.3.4", true)) {
            ApiConfig.setLaunchCount(this, 0);
            ApiConfig.setInterstitialCounter(this, 0);
            preferences.edit().putBoolean("is_first_launch_3.3.4", false).commit();
        }

        // Apply the default theme on first launch, the saved one otherwise
        if (preferences.getBoolean("is_first_app_launch_3.3.0", true)) {
            preferences.edit().putBoolean("is_first_app_launch_3.3.0", false).commit();
            // On the first launch the first entries of the theme color arrays are used. Later
            // launches read the stored theme preferences and fall back to those same first
            // entries.
            ThemeUtils.applyTheme(R.style.AppTheme1, R.style.MyAlertDialogStyle1, this.getResources().getIntArray(R.array.theme_colors)[0], this.getResources().getIntArray(R.array.theme_colors_dark)[0], this);
        } else {
            ThemeUtils.applyTheme(ThemeUtils.getThemeStyle(this), PreferenceManager.getDefaultSharedPreferences(this).getInt("theme_dialog_preference2", R.style.MyAlertDialogStyle1), PreferenceManager.getDefaultSharedPreferences(this).getInt("theme_color_preference2", this.getResources().getIntArray(R.array.theme_colors)[0]), PreferenceManager.getDefaultSharedPreferences(this).getInt("theme_color_dark_preference2", this.getResources().getIntArray(R.array.theme_colors_dark)[0]), this);
        }

        // Reset Theme
        if (preferences.getBoolean("is_first_theme_launch3", true)) {
            // A one-time reset of the color, dialog, dark color, font and dialog color preferences
            // to ApiConfig's keys, guarded by its own flag.
            preferences.edit().putBoolean("is_first_theme_launch3", false).commit();
            ApiConfig.setColorPreference(ApiConfig.colorPreferenceKey, this);
            ApiConfig.setDialogPreference(ApiConfig.dialogPreferenceKey, this);
            ApiConfig.setDarkColorPreference(ApiConfig.darkColorPreferenceKey, this);
            ApiConfig.setFontPreference(ApiConfig.fontPreferenceKey, this);
            ApiConfig.setDialogColorPreference(ApiConfig.dialogColorPreferenceKey, this);
        }
        // Set Theme
        ThemeUtils.applyTheme(this);

        // Set actual provider
        try {
            // For an experimental provider, its alternate id is applied first and then its own id.
            // Otherwise the default provider id and the id of its SearchProvider are applied. Any
            // exception is printed and the stored preferences are left as they were.
            SearchProvider currentProvider = SearchProvider.fromId(ApiConfig.getProvider(getApplicationContext()), getApplicationContext());
            if (currentProvider.experimental) {
                PreferenceUtils.applyPreference(currentProvider.alternateId, getApplicationContext());
                PreferenceUtils.applyPreference(currentProvider.id, getApplicationContext());
            } else {
                PreferenceUtils.applyPreference(ApiConfig.getDefaultProvider(getApplicationContext()), getApplicationContext());
                PreferenceUtils.applyPreference(SearchProvider.fromId(ApiConfig.getDefaultProvider(getApplicationContext()), getApplicationContext()).id, getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize UI
        setContentView(R.layout.activity_main);


        //initialize ad helper
        adHelper = new AdManager(this);

        //show banner
        if (!"free".equals("free")) {
            adHelper.bannerView = (MoPubView) adHelper.activity.findViewById(R.id.adview);
            if (ApiConfig.getBannerNetwork(adHelper.activity).equals("adincube")) {
                // Replace the MoPub banner with an AdinCube one
                FrameLayout bannerLayout = (FrameLayout) adHelper.activity.findViewById(R.id.banner_layout);
                bannerLayout.removeView(adHelper.bannerView);
                BannerView adincubeBanner = com.adincube.sdk.a_2.a_3.a(adHelper.activity, com.adincube.sdk.a_2.a_3.a_4.a);
                bannerLayout.addView(adincubeBanner);
                com.adincube.sdk.a_2.a_3.a(adincubeBanner);
            } else {
                adHelper.bannerView.setAdUnitId(ApiConfig.getBannerAdUnitId(adHelper.activity));
                adHelper.bannerView.loadAd();
            }
        }


        //TextView displaying search progress
        progressText = (TextView) findViewById(R.id.tvMainActivitySearchProgress);

        //get ProgressBar from layout
        progressBar = (ProgressBar) findViewById(R.id.progressBarMain);
        //change color of ProgressBar
        progressBar.getIndeterminateDrawable().setColorFilter(ThemeUtils.getThemeColor(this), PorterDuff.Mode.SRC_IN);

        //get floating action button from layout
        searchFab = (FloatingActionButton) findViewById(R.id.myFAB);

        //get AutoCompleteTextView from layout
        queryInput = (AutoCompleteTextView) findViewById(R.id.edtInputDomain);


        //initialize TextInputLayout
        inputLayout = (TextInputLayout) findViewById(R.id.textInputLayout);

        // Runs on every creation, including the one that its own recreate triggers. Which branch
        // it takes depends on whether the experimental_enable key exists yet.
        runProviderSetup();

        //always show the virtual keyboard in portrait
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //initialize torrents ArrayList and suggestions
        torrents = new ArrayList<>();
        // Both result lists start empty, and the receiver replaces them with whatever each reply
        // carries.
        experimentalTorrents = new ArrayList<>();
        // Must exist before any search, because startSearch writes to it and onResume reads it
        // through loadSuggestions.
        suggestions = new SuggestionDatabase(this);

        //initialize receiver class
        searchReceiver = new SearchResultReceiver();

        //make AutoCompleteTextView dropdown suggestion list appear under the relative layout
        queryInput.setDropDownAnchor(R.id.mainContentLayout);

        // The keyboard's search action uses the same check-then-search path as the floating
        // button. Only IME_ACTION_SEARCH is reported as handled, so other actions keep their
        // default behavior.
        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //user input is checked here
                    if (isQueryValid()) {
                        startSearch(false);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        //perform search by pressing button
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search starts only when every check in isQueryValid passes. The initial search
                // is never marked concurrent here; startSearch may still turn it concurrent from
                // the preference.
                if (isQueryValid()) {
                    startSearch(false);
                }
            }
        });

        // If started from Search Action
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(getIntent().getAction())) {
            // This flag blocks the launch interstitial below and the banner call in onResume for
            // this start.
            fromSearchAction = true;
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            // The query comes straight from the intent extra. This path calls startSearch without
            // going through isQueryValid.
            queryInput.setText(query);
            // The search is posted to the main thread to run 500 ms after onCreate, so it starts
            // after onResume has registered the receiver.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSearch(false);
                }
            }, 500);
        } else {
            fromSearchAction = false;
        }

        // A null bundle means a fresh start rather than a restore after rotation.
        if (savedInstanceState == null) {
            // Prompt for rating
            boolean shown;
            if (!ApiConfig.isRateEnabled(this)) {
                shown = false;
            } else {
                // Configure the rating prompt and count this launch
                AppRate appRate = AppRate.with(this);
                // These thresholds go to the rating library: install days 1, launch times 6,
                // remind interval 3, with a later button and debug mode off.
                appRate.setInstallDays(1);
                appRate.setLaunchTimes(6);
                appRate.setRemindInterval(3);
                appRate.setShowLaterButton(true);
                appRate.setDebug(false);
                appRate.setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int value) {
                        Log.d(MainActivity.class.getName(), Integer.toString(value));
                    }
                });
                // The install date is recorded on the first launch only, and the stored launch
                // count grows by one on each fresh start that has the rating prompt enabled.
                appRate.monitor();
                // shown is true only when the library actually showed its dialog on this start,
                // and only then is the rating logged.
                shown = AppRate.showRateDialogIfMeetsConditions(this);
                if (shown)
                    SearchLogger.logRate();
            }

            // The launch interstitial is tried only when no rating dialog appeared, so the two
            // never open on the same start.
            if (!shown)
                showInterstitialAd();
        } else {
            // On a restore, the launch path is retried only when the count is 1.
            // showInterstitialAd still increases the count, so later restores skip this.
            if (ApiConfig.getLaunchCount(this) == 1)
                showInterstitialAd();
            // The restored value only shows the progress views below straight away. onResume
            // replaces it with the service's running flag.
            loading = savedInstanceState.getBoolean("isLoading", false);
        }
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The inflated menu provides the settings item that onOptionsItemSelected handles.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The ad helper is released before the activity itself is torn down.
        adHelper.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                // The application context is used because SettingsActivity2 needs nothing from
                // this activity.
                startActivity(new Intent(getApplicationContext(), SettingsActivity2.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        //unregister broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        // Removing the watcher here pairs with adding it in onResume, so it is never attached
        // twice.
        queryInput.removeTextChangedListener(textWatcher);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets any retry or fallback message the receiver left, so the next visible progress
        // text starts from the default.
        progressText.setText(R.string.search_in_progress);
        //register receiver for torrent service results
        IntentFilter filter = new IntentFilter("com.example.e.DOACTION");
        // Both the base and the experimental reply actions go to the same receiver, which tells
        // them apart by action.
        filter.addAction("com.example.e.DO_EXPERIMENTAL_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, filter);

        // The tables are rebuilt on each resume, so a provider changed in settings reaches the
        // list screens. The concurrent override still applies when that preference is on.
        setProviderOptions(false);

        //set appropriate tab to 0 (torrent list)
        BaseTorrentListActivity.sortOrder = 0;
        // The list and search screens start at the first sort and category for the next results
        // screen.
        BaseTorrentListActivity.categoryIndex = 0;
        SearchActivity2.sortIndex = 0;
        SearchActivity2.categoryIndex = 0;


        // If suggestions are enabled, load them and set adapter
        if (ApiConfig.isSuggestionsEnabled(this)) {
            //initialize ArrayList that loads suggestions from disk
            suggestionList = loadSuggestions();
            // The adapter is built on the list loaded just above. startSearch later swaps the
            // field for a new list rather than changing this one.
            suggestionAdapter = new SuggestionAdapter(this, android.R.layout.simple_list_item_1, suggestionList);

            //set appropriate adapter to AutoCompleteTextView
            queryInput.setAdapter(suggestionAdapter);
        } else {
            // With no adapter, the field shows no dropdown.
            queryInput.setAdapter(null);
        }

        // Attach the text listener
        queryInput.addTextChangedListener(textWatcher);


        // The banner call is made only when interstitials are enabled and the screen was not
        // opened by the search action.
        if (ApiConfig.isInterstitialEnabled(this) && !fromSearchAction)
            adHelper.showBanner(false);

        // The service's static flag decides whether progress is shown, replacing any value
        // restored from the saved state.
        loading = LogicIntentService.running;
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
        }
    }

    // To hide or show progressbar when device is rotated
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the loading flag is saved. Results and the query field are not part of this bundle.
        outState.putBoolean("isLoading", loading);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    //broadcast receiver for results from Torrent Service
    public final class SearchResultReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            // Every reply, whatever its outcome, passes through the steps below in this order:
            // hide the progress views, choose the branch, log the result.
            Log.d("MainActivity", "onReceive" + intent.getAction());
            // The service finished and torrents are available
            loading = false;
            // The progress views are hidden for every reply, including one that starts a retry.
            // startSearch then makes them visible again.
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            // The base action carries BaseTorrent lists. The only other registered action carries
            // ExperimentalTorrent lists.
            if (intent.getAction().equals("com.example.e.DOACTION")) {
                // The cast is unchecked, hence the warning suppression on the method.
                torrents = (ArrayList<BaseTorrent>) intent.getSerializableExtra("torrents_acquired");
                // A failed search retries concurrently once; a failed concurrent one shows no results
                if (torrents == null && !intent.getBooleanExtra("concurrent_activated_for_now", false)) {
                    // Only a null list triggers the retry, and only when the reply is not already
                    // marked concurrent. Trace: the list is null and the flag is false, so a
                    // concurrent search starts. If its reply is also null with the flag true, the
                    // check below fails and the no-results dialog opens. An empty list goes
                    // straight to the dialog.
                    progressText.setText(R.string.provider_unavailable_retry);
                    // The concurrent tables are installed before the retry starts, so the list
                    // screens match concurrent results.
                    setProviderOptions(true);
                    startSearch(true);
                } else {
                    //a list of torrents was returned successfully
                    if (torrents != null && torrents.size() > 0) {
                        // Log answered search
                        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("concurrent_search", false))
                            SearchLogger.logSearch(queryInput.getText().toString(), true);
                        else
                            SearchLogger.logSearch(queryInput.getText().toString(), ApiConfig.getProvider(getApplicationContext()), true);
                        //send torrents to appropriate activity
                        openResultsActivity(torrents, intent.getBooleanExtra("concurrent_activated_for_now", false));
                    } else {
                        //no torrents were found
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage(getString(R.string.no_results_for) + " " + queryInput.getText().toString())
                                .setPositiveButton(getString(R.string.ok), null
                                )
                                .show();
                        // Log unanswered search
                        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("concurrent_search", false))
                            SearchLogger.logSearch(queryInput.getText().toString(), false);
                        else
                            SearchLogger.logSearch(queryInput.getText().toString(), ApiConfig.getProvider(getApplicationContext()), false);
                    }
                }
            } else {
                // In this branch a null list and an empty list both count as a failure, unlike the
                // base branch, which retries only on null.
                experimentalTorrents = (ArrayList<ExperimentalTorrent>) intent.getSerializableExtra("torrents_acquired");
                if (experimentalTorrents == null || experimentalTorrents.size() <= 0) {
                    // Try alternative sources if main sources fail
                    if (!intent.getBooleanExtra("concurrent_activated_for_now", false)) {
                        // The unanswered search is logged after this retry starts, so a search
                        // that then succeeds through the fallback is also logged as answered.
                        progressText.setText(R.string.alternative_in_search_in_progress);
                        // As in the base branch, the concurrent tables are set before the retry
                        // search starts.
                        setProviderOptions(true);
                        startSearch(true);
                    } else {
                        // A failed reply that is already concurrent has no fallback left, so the
                        // user is told that nothing was found.
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage(getString(R.string.no_results_for) + " " + queryInput.getText().toString())
                                .setPositiveButton(getString(R.string.ok), null
                                )
                                .show();
                    }
                    // Log unanswered search
                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("concurrent_search", false))
                        SearchLogger.logSearch(queryInput.getText().toString(), false);
                    else
                        SearchLogger.logSearch(queryInput.getText().toString(), ApiConfig.getProvider(getApplicationContext()), false);
                } else {
                    // Log answered search
                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("concurrent_search", false))
                        SearchLogger.logSearch(queryInput.getText().toString(), true);
                    else
                        SearchLogger.logSearch(queryInput.getText().toString(), ApiConfig.getProvider(getApplicationContext()), true);
                    // Experimental results go to SearchActivity2 rather than a provider list
                    // screen, and the reply's concurrent flag is passed along.
                    openSearchActivity(experimentalTorrents, intent.getBooleanExtra("concurrent_activated_for_now", false));
                }
            }
        }
    }
}
