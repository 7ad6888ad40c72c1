/*
 * A result list screen that pages through its results. Reaching the end appends a null entry and
 * fetches the current page. Each refresh clears the list, resets page to 0 and fetches again. Each
 * call site passes its own value as the last argument to fetchResults.
 */
package com.lanrivio.torrentsearch2.activities;

import android.os.Bundle;
import android.view.View;

import com.lanrivio.torrentsearch2.adapters.PagingAdapter;

public class TorrentProjActivity extends BaseTorrentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging from onLoadMore starts at 1, while the refresh methods restart at 0.
        page = 1;
        adapter.loadMoreListener = new PagingAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is appended and its position reported before the fetch, so the
                // adapter knows about the new last row before the request starts.
                torrents.add(null);
                adapter.notifyItemInserted(torrents.size() - 1);
                System.out.println("load");
                fetchResults(baseUrl, searchQuery, sortOrder, page, false, 1);
            }
        };
    }

    @Override
    public final void refreshWithProgress() {
        torrents.clear();
        page = 0;
        adapter.notifyDataSetChanged();
        // Unlike refreshList, this method and refreshWithSort show the progress view while the
        // first page loads.
        progressView.setVisibility(View.VISIBLE);
        fetchResults(baseUrl, searchQuery, sortOrder, page, false, 2);
    }

    @Override
    public final void refreshWithSort(int sort) {
        torrents.clear();
        page = 0;
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        fetchResults(baseUrl, searchQuery, sort, page, false, 3);
    }

    @Override
    public final void refreshList() {
        torrents.clear();
        page = 0;
        adapter.notifyDataSetChanged();
        fetchResults(baseUrl, searchQuery, sortOrder, page, false, 0);
    }
}
