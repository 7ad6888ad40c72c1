/*
 * Shows scraped torrent results in a RecyclerView and keeps them in step with LogicIntentService.
 * The list is seeded from the launch intent in onCreate and restored from the saved bundle after
 * re-creation. After that, resultReceiver grows or replaces it, and that receiver is registered
 * only between onResume and onPause, so replies arriving while paused are not handled. The sort
 * and category choices sit in static fields shared by every instance and subclass. The subclasses
 * turn dialog choices and refreshes into fetchResults calls.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.adapters.PagingAdapter;
import com.lanrivio.torrentsearch2.logic.LogicIntentService;
import com.lanrivio.torrentsearch2.model.BaseTorrent;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;
import com.lanrivio.torrentsearch2.utils.WebUtils;

import java.util.ArrayList;

/**
 * Result list of the site scrapers. Opened with the query ("intent_service_q_extra") and the first
 * results ("intent_service_objs_extra"); later pages, sorts, categories and refreshes go through
 * LogicIntentService (fetchResults) and come back as "com.example.e.DOACTION" broadcasts, whose
 * "search_type" says what to do with them: 1 appends a page, 0/2/3 replace the rows.
 * The subclasses decide the page numbers and what each menu action re-runs.
 */
public abstract class BaseTorrentListActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, PagingAdapter.TorrentClickListener {

    /** Sort and category names (dialogs) and their site values (LogicIntentService), set by MainActivity per provider. */
    public static String[] sortNames = {"Best", "Seeders", "Peers", "Speed", "Latest", "Oldest", "Size ascending", "Size descending"};
    /**
     * Paired by index with sortNames: the dialog keeps only the chosen index, so both arrays must
     * stay the same length and order.
     */
    public static String[] sortValues = {"best", "seeders", "peers", "speed", "latest", "oldest", "sizeA", "sizeD"};
    public static String[] categoryNames = {"All", "Audio", "Video", "Ebooks", "Images", "Mobile", "Games", "Applications"};
    /**
     * Paired by index with categoryNames in the same way.
     */
    public static String[] categoryValues = {"9000", "1000", "2000", "3000", "4000", "5000", "6000", "7000"};
    /**
     * Static, so the last choice carries over to the next list screen and to other subclasses;
     * both start at 0, the first entries.
     */
    public static int sortOrder, categoryIndex;
    /**
     * Also static: each new launch overwrites it, and the no-results toast reads it.
     */
    protected static String searchQuery;

    /**
     * The same list object the adapter shows, so every change must be followed by the matching
     * notify call. A null last entry is treated as a placeholder row and removed when results
     * arrive.
     */
    protected ArrayList<BaseTorrent> torrents;
    protected PagingAdapter adapter;
    protected View progressView;
    protected String baseUrl;
    /**
     * Incremented after every result batch, whatever its search type.
     */
    protected int page;
    private SwipeRefreshLayout refreshLayout;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any reply ends every loading indicator: the swipe spinner, the progress view and a
            // trailing null placeholder row.
            refreshLayout.setRefreshing(false);
            progressView.setVisibility(View.GONE);
            // After removal, the new size equals the old last index, which is the position
            // reported to the adapter.
            if (!torrents.isEmpty() && torrents.get(torrents.size() - 1) == null) {
                torrents.remove(torrents.size() - 1);
                adapter.notifyItemRemoved(torrents.size());
            }
            ArrayList<BaseTorrent> found = (ArrayList<BaseTorrent>) intent.getSerializableExtra("torrents_acquired");
            int searchType = intent.getIntExtra("search_type", 0);
            // An empty page (type 1) stays silent, while other types show a toast. A null list
            // leaves the rows untouched, but an empty non-null list still reaches sortResults and,
            // for types 0, 2 and 3, clears the rows.
            if ((found == null || found.isEmpty()) && searchType != 1) {
                Toast.makeText(BaseTorrentListActivity.this, getString(R.string.no_results_for) + " " + searchQuery, Toast.LENGTH_SHORT).show();
            }
            if (found != null) {
                sortResults(found, searchType);
            }
        }
    };

    /** Sort dialog choice (code 3). */
    public abstract void refreshWithSort(int sort);

    /** Category dialog choice (code 2). */
    public abstract void refreshWithProgress();

    /** Pull to refresh (code 0). */
    public abstract void refreshList();

    /** Shows results that arrived: appended for a page (code 1), in place of the rows otherwise. */
    public void sortResults(ArrayList<BaseTorrent> found, int searchType) {
        // Type 1 appends: with 20 rows and 10 found, positions 20 to 29 are reported as inserted.
        // Any other type replaces the rows, and page is incremented in both cases.
        if (searchType == 1) {
            int start = torrents.size();
            torrents.addAll(found);
            adapter.notifyItemRangeInserted(start, found.size());
        } else {
            torrents.clear();
            torrents.addAll(found);
            adapter.notifyDataSetChanged();
        }
        page++;
    }

    /** Starts LogicIntentService; the results come back to resultReceiver. baseUrl is not used. */
    protected void fetchResults(String baseUrl, String query, int sort, int page, boolean concurrent, int searchType) {
        // categoryIndex comes from the static field rather than a parameter; resultReceiver reads
        // "search_type" back from the reply to choose append or replace.
        startService(new Intent(this, LogicIntentService.class)
                .putExtra("intent_service_q_extra", query)
                .putExtra("intent_service_cat_extra", categoryIndex)
                .putExtra("intent_service_sort_extra", sort)
                .putExtra("intent_service_page_extra", page)
                .putExtra("concurrent_activated_for_now", concurrent)
                .putExtra("search_type", searchType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout is inflated with it.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.detail_list_layout);
        searchQuery = getIntent().getStringExtra("intent_service_q_extra");
        torrents = new ArrayList<>();
        // Missing first results leave an empty list instead of failing.
        ArrayList<BaseTorrent> found = (ArrayList<BaseTorrent>) getIntent().getSerializableExtra("intent_service_objs_extra");
        if (found != null) {
            torrents.addAll(found);
        }
        // The adapter receives torrents itself, so later edits show up after a notify call.
        adapter = new PagingAdapter(torrents, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.detailRecycleView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        progressView = findViewById(R.id.detailProgress);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(searchQuery);
        }
    }

    /** The rows and the page outlast re-creation (the launch intent holds only the first rows). */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rows are saved as one Serializable list, together with the page counter.
        outState.putSerializable("torrents", torrents);
        outState.putInt("page", page);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has re-seeded torrents from the launch intent, so clearing
        // first makes the saved rows replace those first rows instead of being appended to them.
        torrents.clear();
        torrents.addAll((ArrayList<BaseTorrent>) savedInstanceState.getSerializable("torrents"));
        page = savedInstanceState.getInt("page");
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the screen between onResume and onPause handles replies, and the action string must
        // match the one the service broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("com.example.e.DOACTION"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The spinner this starts is stopped by resultReceiver when the answer arrives.
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_sort:
                // The stored index is pre-checked, and true routes the choice to sortOrder and
                // refreshWithSort.
                choose(R.string.sort_by, sortNames, sortOrder, true);
                return true;
            case R.id.action_category:
                choose(R.string.category, categoryNames, categoryIndex, false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A tap stores the index in the shared static field before calling the subclass, so the
     * refresh already sees the new choice.
     */
    private void choose(int title, String[] names, int checked, final boolean sort) {
        new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (sort) {
                    sortOrder = which;
                    refreshWithSort(which);
                } else {
                    categoryIndex = which;
                    refreshWithProgress();
                }
            }
        }).show();
    }

    @Override
    public void onTorrentClick(BaseTorrent torrent) {
        WebUtils.openMagnet(this, torrent.getMagnet(), "");
    }
}
