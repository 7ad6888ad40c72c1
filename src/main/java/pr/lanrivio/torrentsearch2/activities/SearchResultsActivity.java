/*
 * Runs one background loader per search provider selected in preferences, and shows each
 * provider's results on its own page of a tabbed pager. Each loader builds a search URL from the
 * query, fetches JSON over HTTP and parses it into a list of SearchResult. onLoadFinished puts
 * every non-empty list in resultsMap and gives a provider a page position when its first results
 * arrive; the pager adapter reads both maps to build pages and titles. Once every loader has
 * reported and none had results, a no-results panel offers a concurrent search instead. Both maps,
 * the query and the visibility flags go into the saved-state bundle and are read back in onCreate.
 */
package pr.lanrivio.torrentsearch2.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pr.lanrivio.torrentsearch2.analytics.LoadingState;
import pr.lanrivio.torrentsearch2.models.ProviderInfo;
import pr.lanrivio.torrentsearch2.models.SearchResult;
import pr.lanrivio.torrentsearch2.fragments.ResultsFragment;
import pr.lanrivio.torrentsearch2.utils.JsonResultParser;
import pr.lanrivio.torrentsearch2.utils.HttpFetcher;
import pr.lanrivio.torrentsearch2.utils.ResultsLoader;
import pr.lanrivio.torrentsearch2.utils.ThemeUtils;
import pr.lanrivio.torrentsearch2.utils.PreferenceUtils;

/**
 * The activity is the callback for all provider loaders, and each loader's id is the provider id
 * it fetches for.
 */
public class SearchResultsActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks {

    public ViewGroup loadingLayout;
    private ViewPager viewPager;
    public TabLayout tabLayout;
    private ResultsPagerAdapter pagerAdapter;
    private String query;
    /**
     * Read from preferences in onCreate; its length decides whether tabs show and when every
     * loader has reported.
     */
    private int[] providerIds;
    /**
     * Keyed by provider id, which is also the loader id; its size is the page count.
     */
    private HashMap<Integer, ArrayList<SearchResult>> resultsMap;
    private ResultsLoader resultsLoader;
    /**
     * Id of the provider that most recently returned results; it is saved and restored with the
     * other state.
     */
    private int lastLoadedId = -1;
    /**
     * Filled as providers first answer with results. It is read for pages and tab titles and saved
     * across recreation.
     */
    private HashMap<Integer, Integer> pagePosToProviderId = new HashMap<Integer, Integer>();
    /**
     * Counts loader callbacks since the last onStart, including empty and failed ones, and is
     * compared to providerIds.length.
     */
    int loadedCount;
    /**
     * Set by showNoResults and cleared once results are known to exist; restored on recreation so
     * the panel is shown again.
     */
    boolean noResultsShowing;
    /**
     * Kept so that selecting another page can cancel the message still showing for the previous
     * one.
     */
    private Toast lastToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme indexes below 6, including the default 0, pick the light theme and the rest the
        // dark one; it must be set before setContentView so the views inflate with it.
        if (pref.getInt("theme_preference2", 0) < 6) {
            setTheme(R.style.AppTheme1_NoActionBar);
        } else {
            setTheme(R.style.AppTheme1_Dark_NoActionBar);
        }
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_search_results);

        ((ProgressBar) findViewById(R.id.progressBar))
                .getIndeterminateDrawable().setColorFilter(
                        ThemeUtils.getPrimaryColor(this), PorterDuff.Mode.SRC_IN);
        findViewById(R.id.toolbar).setBackgroundColor(ThemeUtils.getPrimaryColor(this));
        ((Toolbar) findViewById(R.id.toolbar))
                .setBackgroundColor(ThemeUtils.getPrimaryColor(this));

        // Must be read before the tab visibility check and before loadResults, which both use it.
        providerIds = PreferenceUtils.getSelectedProviderIds(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingLayout = (ViewGroup) findViewById(R.id.loadingLayout);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Up to 20 pages on each side of the current one stay instantiated, so their fragments
        // stay in the adapter's fragmentsByPosition for lookup on page selection.
        viewPager.setOffscreenPageLimit(20);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setBackgroundColor(ThemeUtils.getPrimaryColor(this));
        tabLayout.setTabTextColors(Color.parseColor("#e0e0e0"), Color.WHITE);

        // With a single provider the tab strip is hidden; otherwise the action bar elevation is
        // set to zero.
        if (providerIds.length == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            getDelegate().getSupportActionBar().setElevation(0.0f);
        }


        // A fresh start shows the spinner with an empty map and takes the query from the "q"
        // extra, leaving it null if absent; a restart reads back the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            resultsMap = new HashMap<Integer, ArrayList<SearchResult>>();
            if (getIntent().hasExtra("q")) {
                query = getIntent().getStringExtra("q");
            }
        }
        else {
            query = savedInstanceState.getString("q");
            noResultsShowing = savedInstanceState.getBoolean("no_results_showing");
            if (noResultsShowing) {
                showNoResults();
            }
            loadingLayout.setVisibility(savedInstanceState
                    .getBoolean("loading_in_progress") ? View.VISIBLE
                    : View.GONE);
            lastLoadedId = savedInstanceState.getInt("lastLoadedId");
            // The "loadedProvidersNames" key holds the page-position-to-provider-id map.
            pagePosToProviderId = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("loadedProvidersNames");
            resultsMap = (HashMap<Integer, ArrayList<SearchResult>>) savedInstanceState.getSerializable("resultsMap");
        }

        // start search procedure
        loadResults(query);

        getDelegate().getSupportActionBar().setTitle(query);

        // The adapter reads resultsMap and pagePosToProviderId on each call, so it shows whatever
        // onLoadFinished has stored so far.
        pagerAdapter = new ResultsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // A new task runs for each page selection: onPreExecute cancels the previous toast
                // on the UI thread, buildMessage runs in the background, and onPostExecute shows
                // the new toast if buildMessage returned true.
                new AsyncTask() {
                    private SpannableString message;
                    private int duration;

                    // Returns true only when a message was built. Example: unavailableSort 1 and
                    // unavailableCategory 0 gives msg1 from arr[1] (seeders) and msg2 empty;
                    // joining with "\n\n" and trimming leaves msg1, and duration stays 0, which is
                    // Toast.LENGTH_SHORT.
                    private Boolean buildMessage() {
                        String msg1 = "";
                        String msg2 = "";
                        String msg = "";
                        duration = 0;
                        try {
                            ResultsFragment fragment = (ResultsFragment) pagerAdapter.getCachedFragment(position);
                            // Only values above 0 are reported, so index 0 of each array (best
                            // sort, all categories) never appears in a message.
                            if (fragment != null && (fragment.unavailableCategory > 0 || fragment.unavailableSort > 0))
                            {

                                if (fragment != null && fragment.unavailableSort > 0) { // sort order
                                    String[] arr = {getString(R.string.sort_criteria_best), getString(R.string.sort_criteria_seeders),
                                            getString(R.string.sort_criteria_peers), getString(R.string.sort_criteria_speed),
                                            getString(R.string.sort_criteria_latest), getString(R.string.sort_criteria_oldest),
                                            getString(R.string.sort_criteria_sizeA), getString(R.string.sort_criteria_sizeD),
                                            getString(R.string.sort_criteria_rating), getString(R.string.leechers), getString(R.string.name)};
                                    msg1 = getString(R.string.sort_x_not_available_for_this_provider,
                                            arr[fragment.unavailableSort]);
                                }

                                if (fragment != null && fragment.unavailableCategory > 0) { // category
                                    String[] arr = {getString(R.string.category_all), getString(R.string.category_audio),
                                            getString(R.string.category_video), getString(R.string.category_ebooks),
                                            getString(R.string.category_images), getString(R.string.category_mobile),
                                            getString(R.string.category_games), getString(R.string.category_applications)};
                                    msg2 = getString(R.string.category_x_not_available_for_this_provider,
                                            arr[fragment.unavailableCategory]);
                                }

                                // Both messages present means two paragraphs, so the toast stays
                                // up longer.
                                if (msg1.length() > 0 && msg2.length() > 0) {
                                    duration = Toast.LENGTH_LONG;
                                }
                                msg = msg1 + "\n\n" + msg2;
                                msg = msg.trim();
                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // With neither preference on, no toast is shown. If only
                                // sort_change_all is on, just the sort message is kept; if only
                                // cat_change_all is on, just the category message; with both on,
                                // the joined text is used. An empty kept message also means no
                                // toast.
                                if (!(pref.getBoolean("cat_change_all", false) || pref.getBoolean("sort_change_all", false))) {
                                    return false;
                                }
                                if (!pref.getBoolean("cat_change_all", false)) {
                                    msg = msg1;
                                    if (msg1.length() == 0) {
                                        return false;
                                    }
                                }
                                else if (!pref.getBoolean("sort_change_all", false)) {
                                    msg = msg2;
                                    if (msg2.length() == 0) {
                                        return false;
                                    }
                                }

                                message = new SpannableString(msg);
                                // Centres the text in the toast, spanning from the start to one
                                // character before the end.
                                message.setSpan(
                                        new AlignmentSpan.Standard(
                                                Layout.Alignment.ALIGN_CENTER), 0,
                                        msg.length() - 1,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return buildMessage();
                    }

                    @Override
                    protected void onPreExecute() {
                        try {
                            if (lastToast != null && lastToast.getView().isShown())
                                lastToast.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // The result is the Boolean returned by buildMessage.
                        boolean show = (Boolean) result;
                        if (show) {
                            lastToast = Toast.makeText(SearchResultsActivity.this, message, duration);
                            lastToast.show();
                        }
                    };
                }.execute();
            }


            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Starts one loader per provider, using the provider id as the loader id. The bundle carries
     * the provider's URL string, built from the query with the adult_mode preference, plus the id.
     * An id that already has a loader, as after recreation, is restarted, so the fetch runs again
     * with fresh arguments.
     */
    private void loadResults(String searchQuery) {

        for (int i = 0; i < providerIds.length; i++) {
            // get search url
            URL url = pr.lanrivio.torrentsearch2.network.SearchUrlBuilder.build(searchQuery, "0", "0", 0,
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("adult_mode", false),
                    new int[]{providerIds[i]}, false, SearchResultsActivity.this);
            Bundle args = new Bundle();
            args.putString("q", url.toString());
            args.putInt("p_id", providerIds[i]);
            LoaderManager lm = getSupportLoaderManager();
            android.support.v4.content.Loader loader = lm.getLoader(providerIds[i]);
            if (loader == null) {
                lm.initLoader(providerIds[i], args, this);
            } else {
                lm.restartLoader(providerIds[i], args, this);
            }
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object result) {
        // A null list means the fetch or parse failed in loadData; it is handled like an empty
        // result.
        ArrayList<SearchResult> data = (ArrayList<SearchResult>) result;

        if (data != null && data.size() > 0) {
            // A provider's first answer takes the next page position, so the order in which
            // providers answer decides the tab order.
            if (!resultsMap.containsKey(loader.getId())) {
                // Example: with providers 7 and 3, if 3 answers first it gets position 0 and 7
                // gets position 1. A later answer from 3 only replaces its list and does not take
                // a new position.
                pagePosToProviderId.put(resultsMap.size(), loader.getId());
            }
            resultsMap.put(loader.getId(), data);
            lastLoadedId = loader.getId();
            // The spinner is hidden as soon as any provider returns results, while the other
            // loaders may still be running.
            loadingLayout.setVisibility(View.INVISIBLE);
            // notify the pager that its data set changed
            pagerAdapter.notifyDataSetChanged();
        } else {
            Log.d("SearchResAct", "no results for this search provider ids");
        }
        // Every callback counts, with or without results, so the final check runs once all
        // selected providers have reported.
        loadedCount++;
        if (providerIds.length == loadedCount) {
            // Only when all providers are done and none gave results is the no-results panel
            // shown; otherwise it is hidden.
            if (resultsMap.size() == 0) {
                loadingLayout.setVisibility(View.INVISIBLE);
                showNoResults();
            } else {
                findViewById(R.id.noResultsLayout).setVisibility(View.GONE);
                noResultsShowing = false;
            }
        }
    }

    /**
     * Records the event with LoadingState and shows the query in the panel. The button opens
     * ConcurrentSearchActivity with the same query and finishes this activity.
     */
    private void showNoResults() {
        LoadingState.trackNoResults(false);
        findViewById(R.id.noResultsLayout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tvNoResults)).setText(getString(R.string.no_results_for) + " " + query.toString());
        Button b = (Button) findViewById(R.id.btnTryConcurrent);
        b.setVisibility(View.VISIBLE);
        ViewCompat.setBackgroundTintList(b, ColorStateList.valueOf(ThemeUtils.getPrimaryColor(this)));
        findViewById(R.id.btnTryConcurrent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(SearchResultsActivity.this, ConcurrentSearchActivity.class);
                i.putExtra("q", query);
                startActivity(i);
                SearchResultsActivity.this.finish();
            }
        });
        noResultsShowing = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both maps are stored as Serializable so that onCreate can rebuild the pages without
        // waiting for the loaders.
        outState.putSerializable("resultsMap", resultsMap);
        outState.putString("q", query);
        outState.putSerializable("loadedProvidersNames", pagePosToProviderId);
        outState.putInt("lastLoadedId", lastLoadedId);
        // The spinner's current visibility is saved so that onCreate restores the same loading
        // state.
        boolean loading_in_progress = loadingLayout
                .getVisibility() == View.VISIBLE;
        outState.putBoolean("loading_in_progress", loading_in_progress);
        outState.putSerializable("no_results_showing", noResultsShowing);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the primary colour to the action bar each time the activity resumes.
        getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeUtils.getPrimaryColor(this)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Navigates to the parent activity declared for this one, then still passes the item
            // to the superclass.
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Page count is the number of providers with results, and each position maps to a provider
     * through pagePosToProviderId. The adapter also keeps the fragments currently instantiated so
     * page selection can read their flags.
     */
    public final class ResultsPagerAdapter extends FragmentPagerAdapter {

        public SparseArray<Fragment> fragmentsByPosition = new SparseArray<>();

        public ResultsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return resultsMap.size();
        }

        @Override
        public Fragment getItem(int position) {
            // This needs an entry for every position below resultsMap.size(); onLoadFinished keeps
            // that true by adding a position only when it adds a new provider key.
            int providerId = pagePosToProviderId.get(position);
            return ResultsFragment.newInstance(resultsMap.get(providerId), providerId, query);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title depends on the pair recorded when the provider first answered.
            return ProviderInfo.fromId(pagePosToProviderId.get(position),
                    SearchResultsActivity.this).name;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment the FragmentManager already holds or calls getItem;
            // recording the fragment here lets getCachedFragment find it either way.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentsByPosition.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed so that lookups never return a page that was torn down.
            fragmentsByPosition.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for a position whose page is not currently instantiated.
         */
        public Fragment getCachedFragment(int position) {
            Fragment fragment = null;
            try {
                fragment = fragmentsByPosition.get(position);
            } catch (Exception e) {
            }
            return fragment;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded-provider counting restarts with the loaders, which load again on every start.
        loadedCount = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public android.support.v4.content.Loader<ArrayList<SearchResult>> onCreateLoader(int id,
            final Bundle args) {
        // Each loader fetches for the URL in its bundle. onStartLoading forces a load every time
        // the loader starts and keeps no delivered result, so each start fetches again.
        return new android.support.v4.content.AsyncTaskLoader(this) {

            private ArrayList<SearchResult> loadData() {
                ArrayList<SearchResult> resultList = null;
                String queryUrl = args.getString("q");
                // A missing or empty URL yields null.
                if (queryUrl != null && !TextUtils.isEmpty(queryUrl)) {
                    try {
                        URL url = new URL(queryUrl);
                        // The fetched body is parsed as one JSON object; any exception from the
                        // URL, the fetch or the parsing is printed and loadData returns null.
                        JSONObject obj = new JSONObject(HttpFetcher.fetch(url, getApplicationContext()));
                        resultList = JsonResultParser.parse(obj, getApplicationContext());
                        return resultList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public Object loadInBackground() {
                return loadData();
            }

            @Override
            protected void onStartLoading() {
                if (args != null) {
                    forceLoad();
                }
            }
        };
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
    }
}
