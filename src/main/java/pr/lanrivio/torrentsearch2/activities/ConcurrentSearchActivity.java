/*
 * Shows torrent search results for the query passed in the launching intent under "q", and lets
 * the user refresh, re-sort, filter by category and act on each result. Loads go through loader id
 * 23: loadResults builds the search URL, and the loader's background task fetches and parses the
 * JSON. onLoadFinished then copies the deduplicated rows into the shared objects list that backs
 * the adapter. Refresh, sort and category changes clear that list and reload with load types 1, 3
 * and 4; the type decides how an empty answer is reported. Tapping a result that has no magnet
 * link first fetches one through a Volley request before the action dialog opens. The category and
 * sort indices, the list, the scroll position and the no-results flag are saved across recreation.
 */
package pr.lanrivio.torrentsearch2.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.utils.NetworkUtils;
import com.lanrivio.torrentsearch2.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import com.lanrivio.torrentsearch2.MyApplication;
import pr.lanrivio.torrentsearch2.adapters.ResultsAdapter;
import pr.lanrivio.torrentsearch2.adapters.ResultsItemTouchHelper;
import pr.lanrivio.torrentsearch2.adapters.ResultsItemTouchHelper.ResultActionListener;
import pr.lanrivio.torrentsearch2.analytics.LoadingState;
import pr.lanrivio.torrentsearch2.dialogs.ActionDialogFragment;
import pr.lanrivio.torrentsearch2.dialogs.CategoryDialogFragment;
import pr.lanrivio.torrentsearch2.dialogs.SortDialogFragment;
import pr.lanrivio.torrentsearch2.models.ProviderInfo;
import pr.lanrivio.torrentsearch2.models.SearchResult;
import pr.lanrivio.torrentsearch2.listeners.SearchResultListener;
import pr.lanrivio.torrentsearch2.network.SearchUrlBuilder;
import com.lanrivio.torrentsearch2.utils.ClipboardUtils;
import pr.lanrivio.torrentsearch2.utils.HttpFetcher;
import pr.lanrivio.torrentsearch2.utils.IntentUtils;
import pr.lanrivio.torrentsearch2.utils.JsonResultParser;
import pr.lanrivio.torrentsearch2.utils.PreferenceUtils;
import pr.lanrivio.torrentsearch2.utils.ResultsLoader;
import pr.lanrivio.torrentsearch2.utils.SettingsUtils;
import pr.lanrivio.torrentsearch2.utils.ThemeUtils;

/**
 * Receives loader callbacks, swipe-to-refresh, per-result actions (open, copy, share), and sort
 * and category choices.
 */
public class ConcurrentSearchActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks,
        SwipeRefreshLayout.OnRefreshListener,
        ResultActionListener,
        SearchResultListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ResultsAdapter resultsAdapter;
    private ResultsItemTouchHelper itemTouchHelper;
    /**
     * The one list given to ResultsAdapter in onCreate; every later load changes it in place with
     * clear and addAll, so the adapter keeps seeing the same instance.
     */
    private ArrayList<SearchResult> objects;
    private String query;
    /**
     * Indices into the arrays from SettingsUtils.getCategoryValues and getSortValues, not the
     * values themselves; both start at 0 and are restored from saved state.
     */
    private int categoryIndex = 0;
    private int sortIndex = 0;
    private ResultsLoader resultsLoader;
    /**
     * Null until the first magnet lookup; dismissProgress catches the exception a call on null
     * raises, so it can be called before any dialog exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by the loader's background fetch from the "load_type" argument and read in
     * onLoadFinished: 1 is a full load or refresh, 3 a sort change, 4 a category change.
     */
    int loadType;
    /**
     * Saved with the instance state so the no-results panel is shown again after recreation.
     */
    boolean noResultsShowing;

    private void showToast(String toastMsg) {

        Toast.makeText(ConcurrentSearchActivity.this, toastMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts or restarts loader 23 for the current sort and category; when offline it only toasts
     * and stops the spinner, and no loader runs.
     */
    private void loadResults(String query, int type) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.showToast(getString(R.string.alert_no_internet));
            this.refreshLayout.setRefreshing(false);
        } else {

            // Builds the request for page 0 with the adult_mode preference; the "" + prefixes turn
            // the int sort and category values into strings.
            URL url = SearchUrlBuilder.build(
                    query,
                    "" + SettingsUtils.getSortValues(this)[sortIndex],
                    "" + SettingsUtils.getCategoryValues(this)[categoryIndex],
                    0,
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean("adult_mode", false),
                    new int[0],
                    true,
                    this);
            Bundle args = new Bundle();
            args.putInt("load_type", type);
            args.putString("q", url.toString());
            LoaderManager loaderManager = getSupportLoaderManager();
            // restartLoader is needed once the loader exists, because initLoader would keep the
            // old loader and its old arguments, leaving the new URL unused.
            android.support.v4.content.Loader loader = loaderManager.getLoader(23);
            if (loader == null) {
                loaderManager.initLoader(23, args, this);
            } else {
                loaderManager.restartLoader(23, args, this);
            }
        }
    }


    /**
     * Shows the empty-state panel with the query, hides the try-concurrent button while still
     * tinting it, records the event and sets the flag that is saved with the instance state.
     */
    private void showNoResults() {

        LoadingState.trackNoResults(true);
        findViewById(R.id.noResultsLayout).setVisibility(View.VISIBLE);
        final TextView noResultsTextView = (TextView) findViewById(R.id.tvNoResults);
        noResultsTextView.setText(getString(R.string.no_results_for) + " " + query.toString());
        final Button tryConcurrentButton = (Button) findViewById(R.id.btnTryConcurrent);
        tryConcurrentButton.setVisibility(View.GONE);
        ViewCompat.setBackgroundTintList(tryConcurrentButton, ColorStateList.valueOf(ThemeUtils.getAccentColor(this)));
        noResultsShowing = true;
    }

    private void showActionDialog(SearchResult searchResult) {

        ActionDialogFragment.newInstance(searchResult).show(getSupportFragmentManager(), "action_frag_c");
    }

    /**
     * Errors are caught and printed so that a missing or already closed dialog does not break the
     * Volley callbacks.
     */
    private void dismissProgress() {

        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLinkUnavailable() {

        Toast.makeText(this, getString(R.string.link_unavailable), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {

        // Data is null when the fetch or parse failed; both branches below treat null like an
        // empty list.
        ArrayList<SearchResult> loadedObjects = (ArrayList<SearchResult>) data;
        refreshLayout.setRefreshing(false);
        // Rows found take the place of an earlier no-results view.
        if (loadedObjects != null && loadedObjects.size() > 0) {
            findViewById(R.id.noResultsLayout).setVisibility(View.GONE);
            noResultsShowing = false;
        }
        // The load type only changes how an empty result is reported: type 1 shows the no-results
        // panel, and any other type (3 or 4) shows a toast naming the category.
        switch (loadType) {

            case 1:
                objects.clear();
                if (loadedObjects != null) {
                    // Duplicates are dropped before the rows reach the shared list.
                    loadedObjects = SearchResult.deduplicate(loadedObjects);
                    objects.addAll(loadedObjects);
                }
                if (loadedObjects == null || loadedObjects.size() == 0) {
                    showNoResults();
                }
                resultsAdapter.notifyDataSetChanged();
                break;

            default:
                if (loadedObjects == null || loadedObjects.size() == 0) {
                    // Looked up by the category value, not by categoryIndex: if
                    // getCategoryValues(this)[categoryIndex] is 2, the toast names category_video.
                    String[] categoriesNames = {getString(R.string.category_all), getString(R.string.category_audio), getString(R.string.category_video),
                            getString(R.string.category_ebooks), getString(R.string.category_images), getString(R.string.category_mobile),
                            getString(R.string.category_games), getString(R.string.category_applications)};
                    showToast(getString(R.string.no_results_for_category) + " " + categoriesNames[SettingsUtils.getCategoryValues(this)[categoryIndex]]);
                }
                objects.clear();
                if (loadedObjects != null) {
                    loadedObjects = SearchResult.deduplicate(loadedObjects);
                    objects.addAll(loadedObjects);
                }
                resultsAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sends the magnet link straight to the preferred client when that package is installed.
     * Otherwise it asks WebUtils for any handler and, when none exists, offers a store search or
     * store page.
     */
    @Override
    public void openResult(SearchResult searchResult) {

        if (WebUtils.isPackageInstalled(PreferenceUtils.getPreferredClient(this), getPackageManager())) {
            Intent torrentIntent = new Intent(Intent.ACTION_VIEW);
            torrentIntent.addCategory(Intent.CATEGORY_DEFAULT);
            torrentIntent.setData(Uri.parse(searchResult.magnetLink));
            torrentIntent.setPackage(PreferenceUtils.getPreferredClient(this));
            startActivity(torrentIntent);
        } else {
            try {
                Intent torrentIntent = new Intent(Intent.ACTION_VIEW);
                torrentIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (searchResult.magnetLink != null) {
                    torrentIntent.setData(Uri.parse(searchResult.magnetLink));
                    Intent resolvedIntent = WebUtils.findHandlingIntent(this, torrentIntent);
                    if (resolvedIntent == null) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ConcurrentSearchActivity.this);
                        builder.setMessage(getString(R.string.alert_no_torrent_client));
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.setPositiveButton(getString(R.string.download_from_store), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // An empty configured client package means no specific app is
                                // known, so the store is searched for "torrent client" instead.
                                if (SettingsUtils.getTorrentClientPackage(getApplicationContext()).length() == 0) {
                                    WebUtils.openStoreSearch("torrent client", ConcurrentSearchActivity.this);
                                } else {
                                    IntentUtils.openStorePage(ConcurrentSearchActivity.this, SettingsUtils.getTorrentClientPackage(ConcurrentSearchActivity.this));
                                }
                            }
                        });
                        builder.show();
                    } else {
                        try {
                            startActivity(resolvedIntent);
                        } catch (Exception e) {
                            showLinkUnavailable();
                        }
                    }
                } else {
                    showLinkUnavailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public android.support.v4.content.Loader<ArrayList<SearchResult>> onCreateLoader(int id, final Bundle bundle) {

        android.support.v4.content.Loader<ArrayList<SearchResult>> loader = new android.support.v4.content.AsyncTaskLoader<ArrayList<SearchResult>>(this) {

            // Returns null when the URL string is empty or when any step (URL, fetch, JSON, parse)
            // throws; onLoadFinished handles that null.
            private ArrayList<SearchResult> fetchResults() {
                String query = bundle.getString("q");
                // Set here, on the loader's worker thread, before the fetch, so onLoadFinished
                // sees the type of the load that produced the data.
                loadType = bundle.getInt("load_type");
                ArrayList<SearchResult> sResults = null;
                if (query != null && !TextUtils.isEmpty(query)) {
                    try {
                        URL u = new URL(query);
                        String response = HttpFetcher.fetch(u, getContext());
                        JSONObject oSearchResults = new JSONObject(response);
                        sResults = JsonResultParser.parse(oSearchResults, getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return sResults;
            }

            @Override
            public ArrayList<SearchResult> loadInBackground() {

                return fetchResults();
            }

            @Override
            protected void onStartLoading() {

                if (bundle != null) {
                    forceLoad();
                }
            }
        };
        return loader;
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
    }

    @Override
    public void onResultClick(int position) {

        try {
            if (objects == null || objects.size() <= position)
                return;
            final SearchResult selectedResult = objects.get(position);
            if (selectedResult != null) {
                if (selectedResult.magnetLink == null || selectedResult.magnetLink.length() == 0) {
                    String title = selectedResult.title;

                    try {
                        // The title is URL-encoded for the query parameter, so "a b" becomes
                        // "a+b"; if encoding fails, the raw title is sent.
                        title = URLEncoder.encode(selectedResult.title, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest request = new JsonObjectRequest
                            (ProviderInfo.find(selectedResult.providerKey, this).lookupUrl + "?param=" + title, null,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {

                                            dismissProgress();
                                            try {
                                                // The lookup reply must contain a boolean "found";
                                                // when it is true, its "magnet" string is stored on
                                                // the result itself, so later taps skip the lookup.
                                                if (response.getBoolean("found")) {
                                                    selectedResult.magnetLink = response.getString("magnet");
                                                    showActionDialog(selectedResult);
                                                } else {
                                                    showLinkUnavailable();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                try {
                                                    showLinkUnavailable();
                                                } catch (Exception ex) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    error.printStackTrace();
                                    try {
                                        dismissProgress();
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        showLinkUnavailable();
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                    // Closes any earlier dialog before a new one replaces the reference, so two
                    // spinners are never left open. The new dialog is indeterminate and
                    // cancelable.
                    dismissProgress();
                    try {
                        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
                        ProgressBar progress = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
                        // Tints the spinner with the theme accent color; a failure here only loses
                        // the tint, and the request is still queued.
                        progress.getIndeterminateDrawable().setColorFilter(ThemeUtils.getAccentColor(this), android.graphics.PorterDuff.Mode.SRC_IN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Falls back to a new Volley queue when the application's shared queue cannot
                    // be used.
                    try {
                        ((MyApplication) getApplication()).getRequestQueue().add(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Volley.newRequestQueue(this).add(request);
                    }
                } else {
                    showActionDialog(selectedResult);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void copyLink(SearchResult searchResult) {

        // The toast appears only when ClipboardUtils reports a successful copy; the hash copy
        // below uses the same text.
        if (ClipboardUtils.copyToClipboard(searchResult.magnetLink, this)) {
            showToast(getString(R.string.link_copied_to_clipboard));
        }
    }

    @Override
    public void setSortOrder(int sortIndex) {

        objects.clear();
        resultsAdapter.notifyDataSetChanged();
        this.sortIndex = sortIndex;
        refreshLayout.setRefreshing(true);
        loadResults(query, 3);
        LoadingState.trackSort("" + SettingsUtils.getSortValues(getApplicationContext())[sortIndex]);
    }

    @Override
    public void shareLink(SearchResult searchResult) {

        // Sends the magnet link as plain text through the system share chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, searchResult.magnetLink);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void setCategory(int categoryIndex) {

        objects.clear();
        resultsAdapter.notifyDataSetChanged();
        this.categoryIndex = categoryIndex;
        refreshLayout.setRefreshing(true);
        loadResults(query, 4);
        LoadingState.trackCategory("" + SettingsUtils.getCategoryValues(getApplicationContext())[categoryIndex]);
    }

    @Override
    public void copyHash(SearchResult searchResult) {

        if (ClipboardUtils.copyToClipboard(searchResult.hash, this)) {
            showToast(getString(R.string.link_copied_to_clipboard));
        }
    }

    @Override
    public void shareHash(SearchResult searchResult) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, searchResult.hash);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void onRefresh() {

        objects.clear();
        resultsAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        loadResults(query, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.search_results_fragment_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(ThemeUtils.getAccentColor(this), ThemeUtils.getSecondaryColor(this), ThemeUtils.getAccentColor(this));
        recyclerView = (RecyclerView) findViewById(R.id.detailRecycleView);
        query = getIntent().getStringExtra("q");
        getDelegate().getSupportActionBar().setTitle(query);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // A fresh start gets an empty list; a recreation gets back the saved list, flag and
        // indices under the same keys onSaveInstanceState writes.
        if (savedInstanceState == null) {
            if (SettingsUtils.shouldShowHint(this)) {}
            objects = new ArrayList<SearchResult>();
        } else {
            objects = (ArrayList<SearchResult>) savedInstanceState.getSerializable("objects");
            noResultsShowing = savedInstanceState.getBoolean("no_results_showing");
            categoryIndex = savedInstanceState.getInt("selectedCatIndex");
            sortIndex = savedInstanceState.getInt("selectedSortIndex");
        }
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager rlm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(rlm);
        resultsAdapter = new ResultsAdapter(objects, this, getSupportFragmentManager(), recyclerView);
        recyclerView.setAdapter(resultsAdapter);
        itemTouchHelper = new ResultsItemTouchHelper(this, resultsAdapter, this);
        // The touch helper, built around resultsAdapter, becomes the recycler's adapter in place
        // of the one set just above.
        recyclerView.setAdapter(itemTouchHelper);
        itemTouchHelper.setSwipeDirections(SettingsUtils.getSwipeDirections(this));
        // The spinner is shown only on a fresh start; after recreation the saved rows stay visible
        // while the reload below runs.
        if (savedInstanceState == null) {
            refreshLayout.setRefreshing(true);
        } else {
            if (noResultsShowing) {
                showNoResults();
            }
            recyclerView
                    .getLayoutManager()
                    .onRestoreInstanceState(savedInstanceState
                            .getParcelable("scroll_position"));
        }
        // Runs on every creation, so saved rows are always replaced by a fresh load of type 1.
        loadResults(query, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home navigates up; the category and sort items open dialogs given the value arrays and
        // the current index, to preselect it.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_category:
                CategoryDialogFragment.newInstance(SettingsUtils.getCategoryValues(this), categoryIndex, true).show(getSupportFragmentManager(), "cat_frag_c");
                break;
            case R.id.action_sort:
                SortDialogFragment.newInstance(SettingsUtils.getSortValues(this), sortIndex, true).show(getSupportFragmentManager(), "sort_frag_c");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putSerializable("selectedCatIndex", categoryIndex);
        savedInstanceState.putSerializable("selectedSortIndex", sortIndex);
        savedInstanceState.putSerializable("objects", objects);
        // The layout manager's own state is stored so onCreate can restore the scroll offset.
        savedInstanceState.putParcelable("scroll_position", recyclerView.getLayoutManager().onSaveInstanceState());
        savedInstanceState.putSerializable("no_results_showing", noResultsShowing);
        super.onSaveInstanceState(savedInstanceState);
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
