/*
 * Search-result list screen on the base list activity, with the same four fetch paths as
 * TorrentZActivity. Each refresh empties torrents, resets page to 0 and notifies the adapter
 * before calling fetchResults with code 0, 2 or 3. Load-more appends a null row and fetches with
 * code 1. It does not override the options menu.
 */
package com.lanrivio.torrentsearch2.activities;

import android.os.Bundle;
import android.view.View;

import com.lanrivio.torrentsearch2.adapters.PagingAdapter;

public class TpbActivity extends BaseTorrentListActivity {

    @Override
    public final void refreshWithSort(int sortOrderId) {
        torrents.clear();
        page = 0;
        adapter.notifyDataSetChanged();
        // Only the paths that show progress make the progress view visible; refreshList leaves it
        // unchanged.
        progressView.setVisibility(View.VISIBLE);
        // The new sort order fills the slot where the other calls pass the current one.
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
                // The null row is appended before fetchResults, so the list gains an extra last
                // row while the page is requested.
                torrents.add(null);
                adapter.notifyItemInserted(torrents.size() - 1);
                System.out.println("load");
                fetchResults(baseUrl, searchQuery, sortOrder, page, false, 1);
            }
        };
    }

}
