package com.lanrivio.torrentsearch2.activities;

import android.os.Bundle;
import android.view.View;

import com.lanrivio.torrentsearch2.adapters.PagingAdapter;

/**
 * Result list for this provider. Paging and reloads all go through search.
 */
public class TorrentProjActivity extends BaseTorrentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging starts at 1 on first load. The reload methods below start again at 0.
        currentPage = 1;
        adapter.loadMoreListener = new PagingAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends a null entry at the end of results and announces the insertion before
                // the next page is requested.
                results.add(null);
                adapter.notifyItemInserted(results.size() - 1);
                System.out.println("load");
                search(query, categoryIndex, sortIndex, currentPage, false, 1);
            }
        };
    }

    @Override
    public final void reloadResults() {
        // Each reload clears the list and notifies the adapter before searching, so old rows are
        // gone before new results arrive.
        results.clear();
        currentPage = 0;
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        search(query, categoryIndex, sortIndex, currentPage, false, 2);
    }

    @Override
    public final void reloadPage(int page) {
        results.clear();
        currentPage = 0;
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        search(query, categoryIndex, page, currentPage, false, 3);
    }

    @Override
    public final void refreshResults() {
        results.clear();
        currentPage = 0;
        adapter.notifyDataSetChanged();
        search(query, categoryIndex, sortIndex, currentPage, false, 0);
    }
}
