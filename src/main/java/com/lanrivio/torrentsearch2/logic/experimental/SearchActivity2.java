/*
 * Shows a list of torrent search results passed in at launch, and fetches more pages, re-sorted
 * lists or re-filtered lists by starting LogicIntentService2 with the query, category id, sort id
 * and page. Results come back as a local broadcast, which SearchResultReceiver hands to
 * onResultsLoaded to append to the shared results list. A click on a result opens a choices dialog
 * at once if the magnet is known, or first looks the magnet up with a Volley JSON request. The
 * page counter advances on each successful load and is reset by refresh, sort and category
 * changes. The receiver is registered only between onResume and onPause, so broadcasts sent while
 * the activity is paused are not handled here.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.MyApplication;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.settings.ResultsListAdapter;
import com.lanrivio.torrentsearch2.utils.AdManager;
import com.lanrivio.torrentsearch2.utils.NetworkUtils;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;
import com.lanrivio.torrentsearch2.utils.ProviderSetupTask;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;
import com.lanrivio.torrentsearch2.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the refresh, adapter and dialog listener interfaces, so the swipe layout, the result
 * adapter and the category, sort and choices dialogs all call back into this activity.
 */
public class SearchActivity2 extends android.support.v7.app.AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, ResultsListAdapter.SortCategoryListener, CategoryDialogFragment.CategoryChangeListener, SortDialogFragment.SortChangeListener, ChoicesDialogFragment.ChoiceListener {

    //ProgressDialog used while calling special APIs to obtain the magnet.
    private ProgressDialog progressDialog;
    //Queue for the magnet lookup requests
    private RequestQueue requestQueue;
    /**
     * Used both to scroll the list and to save and restore its scroll position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Scroll position read in onRestoreInstanceState or saved in onSaveInstanceState, and applied
     * to layoutManager in onResume.
     */
    private Parcelable recyclerState;

    //Relevant variables
    private SearchProvider provider;
    /**
     * True when set by the launch intent or by the "concurrent_search" preference; it replaces the
     * provider with one built from ApiConfig ids and turns off loading more pages.
     */
    private boolean concurrentSearch;
    /**
     * Released in onDestroy.
     */
    private AdManager adHelper;

    //Provider of the displayed results
    private int providerId;

    //used to receive the query results from the Intent Service
    protected SearchResultReceiver resultReceiver;

    //Widgets.
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected ProgressBar progressBar;
    protected ResultAdapter resultAdapter;
    protected WrapperAdapter wrapperAdapter;

    //The list to keep the query result
    protected ArrayList<ExperimentalTorrent> results;

    //Current search preferences
    protected int page = 1;
    /**
     * Both indexes are static, so one value is shared by every instance of the activity; they pick
     * ids out of provider.sortIds and provider.categoryIds.
     */
    public static int sortIndex;
    public static int categoryIndex;
    protected String query;

    //The different possible preferences lists
    public static String[] sortNames = { "Best", "Seeders", "Peers", "Speed", "Latest", "Oldest", "Size ascending", "Size descending", "Rating", "Leeches", "Alphabetically" };
    /**
     * Both arrays are replaced in onCreate by localized strings in the same order, so these
     * literals only hold until the first onCreate. categoryNames is indexed in onResultsLoaded by
     * a provider category id.
     */
    public static String[] categoryNames = { "All", "Audio", "Video", "Ebooks", "Images", "Mobile", "Games", "Applications" };

    //Some helper methods to make life easier :-)
    private void showToast(String toastText) {
        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the query, the first results and the concurrent flag under the same extra keys that
     * onCreate reads. On a fresh start onCreate calls get(0) on objectToPass, so the list must not
     * be empty.
     */
    public static void start(final String query,
                             final ArrayList<ExperimentalTorrent> objectToPass,
                             final Context context,
                             final boolean concurrent) {
        Intent intent = new Intent(context, SearchActivity2.class);
        intent.putExtra("intent_service_q_extra", query);
        intent.putExtra("concurrent_activated_for_now",concurrent);
        intent.putExtra("intent_service_objs_extra", objectToPass);
        context.startActivity(intent);
    }

    /**
     * Shown when a result has no magnet, the lookup fails or the viewer intent cannot be started.
     */
    private void showLinkUnavailable() {
        Toast.makeText(this, getString(R.string.link_unavailable), Toast.LENGTH_LONG).show();
    }

    /**
     * progressDialog is null until the first magnet lookup, and dismissing a dialog whose window
     * is gone can throw; the catch absorbs both cases so callers can call this freely.
     */
    private void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChoicesDialog(ExperimentalTorrent toOpen) {
        ChoicesDialogFragment choicesFragment = ChoicesDialogFragment.newInstance(toOpen);
        // commitAllowingStateLoss keeps the commit from throwing when state has already been
        // saved, for example when a Volley response arrives after onSaveInstanceState; the dialog
        // may then be lost on recreation.
        getSupportFragmentManager().beginTransaction().add(choicesFragment, "choicesFragment").commitAllowingStateLoss();
    }

    @Override
    public final void openTorrent(final ExperimentalTorrent link) {
        // When the user's preferred client app is installed, the magnet is sent straight to that
        // package; otherwise the system is asked for any handler.
        if (WebUtils.isPackageInstalled(PreferenceUtils.getDefaultClient(this), getPackageManager())) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse(link.magnet));
            i.setPackage(PreferenceUtils.getDefaultClient(this));
            startActivity(i);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (link.magnet == null) {
                    showLinkUnavailable();
                } else {
                    intent.setData(Uri.parse(link.magnet));
                    // A null result means no installed app handles the magnet URI, so the user is
                    // offered a store search for a torrent client.
                    Intent realIntent = WebUtils.findHandlingIntent(this, intent);
                    if (realIntent == null) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.alert_no_torrent_client));
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.setPositiveButton(getString(R.string.download_from_store), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebUtils.openStoreSearch("torrent client", SearchActivity2.this);
                            }
                        });
                        builder.show();
                    } else {
                        // The handler can still fail to start, which is reported as an unavailable
                        // link rather than a crash.
                        try {
                            startActivity(realIntent);
                        } catch (Exception e) {
                            showLinkUnavailable();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no network this only shows a toast and still starts the service. actionToExecute is 0
     * for refresh and load-more, 2 for a category change and 3 for a sort change. onResultsLoaded
     * uses the returned type to decide on the empty-category toast.
     */
    protected final void startSearchService(final String query,
                                            final int category,
                                            final int sort,
                                            final int page,
                                            final boolean concurrentActivatedForNow,
                                            final int actionToExecute) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.alert_no_internet, Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent(this, LogicIntentService2.class);
        intent.putExtra("intent_service_q_extra", query);
        intent.putExtra("intent_service_cat_extra", category);
        intent.putExtra("intent_service_sort_extra", sort);
        intent.putExtra("intent_service_page_extra", page);
        intent.putExtra("concurrent_activated_for_now", concurrentActivatedForNow);
        intent.putExtra("search_type", actionToExecute);
        startService(intent);
    }

    /* Method called by the SearchResultReceiver when results have been loaded, appends results to the list
     * for the RecycleViewAdapter
     */
    public final void onResultsLoaded(final ArrayList<ExperimentalTorrent> lst, final int searchType) {
        // The last entry is the null loading placeholder added by onLoadMore. After a clear() the
        // list is empty and nothing is removed.
        if (results.size() > 0) {
            results.remove(results.size() - 1);
        }
        resultAdapter.notifyItemRemoved(results.size());

        // A null list means the search failed. Clearing loading lets another load-more trigger,
        // and because page is not advanced, that load asks for the same page again.
        if (lst == null) {
            resultAdapter.loading = false;
        } else {
            // Only category (2) and sort (3) searches that return zero items show this toast; an
            // empty refresh or load-more ends silently.
            if (lst.size() == 0 && (searchType == 3 || searchType == 2)) {
                //search by category or sort. Display a toast message
                Toast.makeText(getApplicationContext(), getString(R.string.no_results_for_category) + " " + categoryNames[provider.categoryIds[categoryIndex]], Toast.LENGTH_SHORT).show();
            }
            // Each item gets its own insert notification so the adapter animates additions without
            // rebinding existing rows.
            for (int i = 0; i < lst.size(); i++) {
                results.add(lst.get(i));
                resultAdapter.notifyItemInserted(results.size() - 1);
            }
            resultAdapter.loading = false;
            // Example: after onSortChanged sets page to 0, the first successful response makes it
            // 1, so the next onLoadMore requests page 1.
            page++;
        }
    }

    /**
     * Uses the chosen sort id directly and takes the category from the static categoryIndex; the
     * progress bar stays visible until SearchResultReceiver hides it.
     */
    @Override
    public final void onSortChanged(final int which) {
        //Wipe the current list
        results.clear();

        //Reset page counter so that the query is started from the first page
        page = 0;
        // The recycler is told about the cleared list now, before the service answers, so no stale
        // rows remain visible.
        resultAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);

        //Start search with current query, current search preferences and newly selected sorting.
        startSearchService(query, provider.categoryIds[categoryIndex], provider.sortIds[which], page, concurrentSearch, 3);
    }

    /**
     * Shares the raw magnet text through the system chooser.
     */
    @Override
    public final void shareMagnet(ExperimentalTorrent toShare) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, toShare.magnet);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    /**
     * Ignores positions past the end of the list and null entries, such as the loading
     * placeholder.
     */
    @Override
    public final void onTorrentClick(int position) {
        try {
            if (results != null && results.size() > position) {
                final ExperimentalTorrent torrent = results.get(position);
                if (torrent != null) {
                    if (torrent.magnet != null
                            && torrent.magnet.length() != 0) {
                        showChoicesDialog(torrent);
                    } else {
                        //the magnet has to be looked up through the provider's API first
                        String query = torrent.searchParam;
                        // If encoding fails, the unencoded searchParam is used as the parameter.
                        try {
                            query = URLEncoder.encode(torrent.searchParam, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Builds a GET request (the body is null) to the result's own provider's
                        // magnetApiUrl with the encoded search parameter. Volley delivers both
                        // listeners on the main thread.
                        JsonObjectRequest jsonRequest = new JsonObjectRequest(SearchProvider.forId(torrent.providerId, getApplicationContext()).magnetApiUrl + "?param=" + query,
                                null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        dismissProgress();
                                        try {
                                            // Expects a boolean "found" and a string "magnet"; a
                                            // missing key throws JSONException, which ends in the
                                            // unavailable-link toast. The magnet is stored on the
                                            // torrent, so a second click skips the lookup.
                                            if (response.getBoolean("found")) {
                                                torrent.magnet = response.getString("magnet");
                                                showChoicesDialog(torrent);
                                            } else {
                                                showLinkUnavailable();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            showLinkUnavailable();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network or HTTP failures close the progress dialog and
                                        // report the link as unavailable.
                                        error.printStackTrace();
                                        dismissProgress();
                                        showLinkUnavailable();

                                    }
                                });
                        // Any earlier dialog is closed first so its reference is not overwritten
                        // while it is still showing. The last two arguments make the new dialog
                        // indeterminate and cancelable; cancelling only hides it, and the queued
                        // request still completes and runs its listener.
                        dismissProgress();
                        try {
                            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The request is queued after the dialog exists, so the listener's
                        // dismissProgress finds it.
                        requestQueue.add(jsonRequest);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the result's web page URL rather than its magnet.
     */
    @Override
    public final void shareLink(ExperimentalTorrent torrent) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, torrent.pageUrl);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    /**
     * Uses the chosen category id directly with the sort from the static sortIndex, and tags the
     * search as type 2 for the empty-results toast.
     */
    @Override
    public final void onCategoryChanged(final int which) {
        //Wipe the current list
        results.clear();

        //Reset page counter so that the query is started from the first page
        page = 0;
        resultAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);

        //Start search with current query, current search preferences and newly selected category.
        startSearchService(query, provider.categoryIds[which], provider.sortIds[sortIndex], page, concurrentSearch, 2);
    }

    @Override
    public final void copyLink(final ExperimentalTorrent torrent) {
        // Copies the page URL; copyMagnet below copies the magnet text with the same toast.
        com.lanrivio.torrentsearch2.utils.ClipboardUtils.copyToClipboard(torrent.pageUrl, getApplicationContext());
        showToast(getString(R.string.link_copied_to_clipboard));
    }

    @Override
    public final void copyMagnet(final ExperimentalTorrent torrent) {
        com.lanrivio.torrentsearch2.utils.ClipboardUtils.copyToClipboard(torrent.magnet, getApplicationContext());
        showToast(getString(R.string.link_copied_to_clipboard));
    }

    /**
     * Always searches a single provider (concurrent false) with type 0. The swipe indicator stays
     * on until SearchResultReceiver turns it off.
     */
    @Override
    public final void onRefresh() {
        results.clear();
        page = 0;
        resultAdapter.notifyDataSetChanged();
        startSearchService(query, provider.categoryIds[categoryIndex], provider.sortIds[sortIndex], page, false, 0); //search relatively to current search parameters (sort, category, etc)
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated views use it.
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.detail_list_layout);

        // Magnet lookups share the application's Volley queue instead of creating one per
        // activity.
        requestQueue = ((MyApplication) getApplication()).getRequestQueue();

        // Replaces the static defaults with localized names, keeping the index order used by the
        // sort and category arrays.
        sortNames = new String[] { getString(R.string.sort_criteria_best),
                                   getString(R.string.sort_criteria_seeders),
                                   getString(R.string.sort_criteria_peers),
                                   getString(R.string.sort_criteria_speed),
                                   getString(R.string.sort_criteria_latest),
                                   getString(R.string.sort_criteria_oldest),
                                   getString(R.string.sort_criteria_sizeA),
                                   getString(R.string.sort_criteria_sizeD),
                                   getString(R.string.sort_criteria_rating),
                                   getString(R.string.leechers),
                                   getString(R.string.name) };

        categoryNames = new String[] { getString(R.string.category_all),
                                       getString(R.string.category_audio),
                                       getString(R.string.category_video),
                                       getString(R.string.category_ebooks),
                                       getString(R.string.category_images),
                                       getString(R.string.category_mobile),
                                       getString(R.string.category_games),
                                       getString(R.string.category_applications) };

        adHelper = new AdManager(this);
        // Records a page view with Flurry analytics.
        FlurryAgent.onPageView();

        // An explicit true in the launch intent wins; otherwise the stored preference decides.
        concurrentSearch = getIntent().getBooleanExtra("concurrent_activated_for_now", false);
        if (!concurrentSearch) {
            concurrentSearch = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("concurrent_search", false);
        }

        //Instantiate the BroadcastReceiver, it is registered in onResume
        resultReceiver = new SearchResultReceiver();

        // The setup result is ignored; nothing below waits for either callback.
        new ProviderSetupTask(new ProviderSetupTask.SetupCallback() {
            @Override
            public void onSuccess() {
                //nothing needed
            }

            @Override
            public void onFailure() {
                //nothing needed
            }
        }).execute(this);
        results = new ArrayList<>();
        // On a fresh start the provider is taken from the first passed result. On recreation the
        // list, page and providerId come from the saved bundle instead.
        if (savedInstanceState == null) {
            results.addAll((ArrayList<ExperimentalTorrent>) (getIntent().getSerializableExtra("intent_service_objs_extra")));
            providerId = results.get(0).providerId;
        } else {
            results.addAll((ArrayList<ExperimentalTorrent>) (savedInstanceState.getSerializable("intent_service_objs_extra")));
            page = savedInstanceState.getInt("intent_service_page_extra");
            providerId = savedInstanceState.getInt("providerId");
        }
        // In concurrent mode no single provider exists, so a bare SearchProvider carries only the
        // global category and sort id arrays.
        if (concurrentSearch) {
            provider = new SearchProvider();
            provider.categoryIds = ApiConfig.getCategoryIds(this);
            provider.sortIds = ApiConfig.getSortIds(this);
        } else {
            provider = SearchProvider.forId(providerId, this);
        }

        // The query always comes from the launch intent, which is kept across recreation.
        query = getIntent().getStringExtra("intent_service_q_extra");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(query);

        recyclerView = (RecyclerView) findViewById(R.id.detailRecycleView);
        progressBar = (ProgressBar) findViewById(R.id.detailProgress);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setColorSchemeColors(ThemeUtils.getPrimaryColor(this),
                                           ThemeUtils.getAccentColor(this),
                                           ThemeUtils.getPrimaryColor(this));

        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // ResultAdapter holds the same results list by reference and is wrapped by WrapperAdapter,
        // which is what the recycler displays. Changes to results must therefore be followed by
        // notify calls on resultAdapter.
        resultAdapter = new ResultAdapter(results, this, getSupportFragmentManager(), recyclerView);
        wrapperAdapter = new WrapperAdapter(this, resultAdapter, this);
        recyclerView.setAdapter(wrapperAdapter);
        // Loading more only happens for single-provider searches with at least 8 results and a
        // provider marked paginationReliable. A null is appended as the loading row, and
        // onResultsLoaded removes it.
        resultAdapter.loadMoreListener = new ResultAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                //if there are at least 8 results
                if (!concurrentSearch &&
                        results.size() >= 8 &&
                        SearchProvider.forId(providerId, getApplicationContext()).paginationReliable) {
                    //this provider is pagination reliable, add null, so the recyclerview will show the loading item
                    results.add(null);
                    // The insert notification is posted so it runs after the current RecyclerView
                    // pass instead of inside it.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            resultAdapter.notifyItemInserted(results.size() - 1);
                        }
                    });
                    startSearchService(query,
                            provider.categoryIds[categoryIndex],
                            provider.sortIds[sortIndex],
                            page,
                            false,
                            0);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Detaches the wrapper's observer, destroys its ad placer and clears the visibility tracker's
     * views, pending messages and listeners. Everything is in one try, so the first exception
     * skips the remaining steps, including adHelper.destroy, but super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            wrapperAdapter.wrappedAdapter.unregisterAdapterDataObserver(wrapperAdapter.dataObserver);
            wrapperAdapter.adPlacer.destroy();
            //Stop tracking the visibility of the list items
            VisibilityTracker visibilityTracker = wrapperAdapter.visibilityTracker;
            visibilityTracker.trackedViews.clear();
            visibilityTracker.visibilityHandler.removeMessages(0);
            visibilityTracker.visibilityScheduled = false;
            // get() may return null, so the pre-draw listener is only removed when the root view
            // is still available.
            View rootView = visibilityTracker.rootView.get();
            if (rootView != null && visibilityTracker.onPreDrawListener != null) {
                ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
                // Removing a listener from a ViewTreeObserver that is no longer alive throws,
                // hence the check.
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnPreDrawListener(visibilityTracker.onPreDrawListener);
                }
                visibilityTracker.onPreDrawListener = null;
            }
            visibilityTracker.visibilityListener = null;
            adHelper.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The dialogs receive the provider's id arrays, and the user's choice returns through
     * onCategoryChanged or onSortChanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_category:
                CategoryDialogFragment.newInstance(provider.categoryIds).show(getSupportFragmentManager(), "cat_frag");
                break;
            case R.id.action_sort:
                SortDialogFragment.newInstance(provider.sortIds).show(getSupportFragmentManager(), "sort_frag");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregister the receiver
     */
    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; results that arrive after this are not
        // delivered to the list.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);

        super.onPause();
    }

    /**
     * onRestoreInstanceState runs before onResume, which applies the stored scroll position.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            recyclerState = savedInstanceState.getParcelable("intent_recycler_pos");
        }
    }

    /**
     * Register the receiver in the onResume method
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (recyclerState != null) {
            layoutManager.onRestoreInstanceState(recyclerState);
        }

        // Only broadcasts with this action reach SearchResultReceiver.
        IntentFilter filter = new IntentFilter("com.example.e.DO_EXPERIMENTAL_ACTION");
        //Register it
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
    }

    /**
     * Save the results, the page, the search mode, the provider and the scroll position.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saves everything onCreate needs to rebuild without a new search: the list, the next
        // page, the mode, the provider and the scroll position.
        outState.putSerializable("intent_service_objs_extra", results);
        outState.putInt("intent_service_page_extra", page);
        outState.putBoolean("concurrent_activated_for_now", concurrentSearch);
        outState.putInt("providerId", providerId);
        recyclerState = layoutManager.onSaveInstanceState();
        outState.putParcelable("intent_recycler_pos",recyclerState);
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

    /* Class used to receive the query result
     *
     */
    public final class SearchResultReceiver extends BroadcastReceiver {
        /**
         * Both loading indicators are cleared whatever the outcome. A missing "torrents_acquired"
         * extra gives null, which onResultsLoaded treats as a failed search. A missing search_type
         * defaults to 0.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);
            ArrayList<ExperimentalTorrent> lst = (ArrayList<ExperimentalTorrent>) intent.getSerializableExtra("torrents_acquired");
            int searchType = intent.getIntExtra("search_type", 0);
            onResultsLoaded(lst, searchType);
        }
    }
}
