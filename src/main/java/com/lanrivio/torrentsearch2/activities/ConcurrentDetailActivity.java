/*
 * Shows results from a single fetch with no paging. Every refresh clears the list and calls
 * fetchResults with page 0 and true, and onCreate removes the adapter's load-more listener. The
 * three refreshes differ only in showing the progress view, in the sort passed and in the last
 * code, 3, 2 or 0.
 */
package com.lanrivio.torrentsearch2.activities;

import android.os.Bundle;
import android.view.View;

public class ConcurrentDetailActivity
extends BaseTorrentListActivity {
    @Override
    public final void refreshWithSort(int sort) {
        this.torrents.clear();
        this.adapter.notifyDataSetChanged();
        this.progressView.setVisibility(View.VISIBLE);
        this.fetchResults(this.baseUrl, searchQuery, sort, 0, true, 3);
    }

    @Override
    public final void refreshWithProgress() {
        this.torrents.clear();
        this.adapter.notifyDataSetChanged();
        this.progressView.setVisibility(View.VISIBLE);
        this.fetchResults(this.baseUrl, searchQuery, sortOrder, 0, true, 2);
    }

    @Override
    public final void refreshList() {
        this.torrents.clear();
        this.adapter.notifyDataSetChanged();
        this.fetchResults(this.baseUrl, searchQuery, sortOrder, 0, true, 0);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.adapter.loadMoreListener = null;
    }

}
