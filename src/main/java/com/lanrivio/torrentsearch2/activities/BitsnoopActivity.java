/*
 * Paged result list. Each refresh clears torrents, resets page to 1, notifies the adapter and
 * calls fetchResults for page 1 with its own code (3, 2 or 0). The first two also show the
 * progress view, and only refreshWithSort passes a new sort. The adapter's onLoadMore hook fetches
 * the current page with code 1.
 */
package com.lanrivio.torrentsearch2.activities;

import android.os.Bundle;
import android.view.View;

import com.lanrivio.torrentsearch2.adapters.PagingAdapter;

public class BitsnoopActivity
extends BaseTorrentListActivity {
    @Override
    public final void refreshWithSort(int sort) {
        this.torrents.clear();
        this.page = 1;
        this.adapter.notifyDataSetChanged();
        this.progressView.setVisibility(View.VISIBLE);
        this.fetchResults(this.baseUrl, searchQuery, sort, this.page, false, 3);
    }

    @Override
    public final void refreshWithProgress() {
        this.torrents.clear();
        this.page = 1;
        this.adapter.notifyDataSetChanged();
        this.progressView.setVisibility(View.VISIBLE);
        this.fetchResults(this.baseUrl, searchQuery, sortOrder, this.page, false, 2);
    }

    @Override
    public final void refreshList() {
        this.torrents.clear();
        this.page = 1;
        this.adapter.notifyDataSetChanged();
        this.fetchResults(this.baseUrl, searchQuery, sortOrder, this.page, false, 0);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set after super.onCreate, so a load-more before any refresh requests page 2.
        this.page = 2;
        this.adapter.loadMoreListener = new PagingAdapter.LoadMoreListener(){

            @Override
            public final void onLoadMore() {
                // A null entry is appended as an extra row, and notifyItemInserted gets its index:
                // with 20 rows it lands at index 20.
                BitsnoopActivity.this.torrents.add(null);
                BitsnoopActivity.this.adapter.notifyItemInserted(-1 + BitsnoopActivity.this.torrents.size());
                System.out.println("load");
                BitsnoopActivity.this.fetchResults(BitsnoopActivity.this.baseUrl, searchQuery, sortOrder, BitsnoopActivity.this.page, false, 1);
            }
        };
    }

}
