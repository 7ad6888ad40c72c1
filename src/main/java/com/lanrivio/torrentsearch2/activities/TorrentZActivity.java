/*
 * Search-result list screen built on the base list activity. Each refresh path empties the shared
 * torrents list, resets page to 0 and notifies the adapter, then calls fetchResults with the
 * current query and its own final code: 0 for a plain refresh, 1 for load-more, 2 with progress, 3
 * for a new sort. onCreate wires the adapter's load-more callback, and the options menu hides the
 * category item.
 */
package com.lanrivio.torrentsearch2.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.adapters.PagingAdapter;

public class TorrentZActivity extends BaseTorrentListActivity {

    @Override
    public final void refreshWithSort(int sortOrderId) {
        torrents.clear();
        // Refreshes request from page 0, while onCreate seeds page with 1 before any load-more can
        // read it.
        page = 0;
        // The adapter is told right after the clear, so it never binds rows that are no longer in
        // the list.
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        // The new sort order goes in the slot the other calls fill with the current one.
        fetchResults(baseUrl, searchQuery, sortOrderId, page, false, 3);
    }

    @Override
    public final void refreshWithProgress() {
        torrents.clear();
        page = 0;
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        fetchResults(baseUrl, searchQuery, sortOrder, page, false, 2);
    }

    @Override
    public final void refreshList() {
        torrents.clear();
        page = 0;
        adapter.notifyDataSetChanged();
        fetchResults(baseUrl, searchQuery, sortOrder, page, false, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
        adapter.loadMoreListener = new PagingAdapter.LoadMoreListener() {
            @Override
            public final void onLoadMore() {
                // A null entry at the end stands for the pending page: with 20 torrents it lands
                // at index 20, the same index passed to notifyItemInserted.
                torrents.add(null);
                adapter.notifyItemInserted(torrents.size() - 1);
                System.out.println("load");
                fetchResults(baseUrl, searchQuery, sortOrder, page, false, 1);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_detail is inflated whole, so the category action has to be hidden afterwards;
        // returning true lets the menu show.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        menu.findItem(R.id.action_category).setVisible(false);
        return true;
    }
}
