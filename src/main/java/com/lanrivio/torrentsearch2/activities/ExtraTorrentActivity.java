/*
 * Result list without paging whose fetched results are reordered on the device. sortResults sorts
 * by the sortOrder field, then hands the list to the base class. Refreshes clear the list and
 * refetch the current page without resetting it, and onCreate removes the load-more listener.
 */
package com.lanrivio.torrentsearch2.activities;

import android.os.Bundle;
import android.view.View;

import com.lanrivio.torrentsearch2.comparators.SizeComparator;
import com.lanrivio.torrentsearch2.comparators.DateComparator;
import com.lanrivio.torrentsearch2.comparators.SeedCountComparator;
import com.lanrivio.torrentsearch2.comparators.LeecherCountComparator;
import com.lanrivio.torrentsearch2.model.BaseTorrent;

import java.util.ArrayList;
import java.util.Collections;

public class ExtraTorrentActivity
extends BaseTorrentListActivity {
    /**
     * Sorts fetched results locally by sortOrder before the base class handles them. Values
     * outside 1 to 6 keep the fetched order. Cases 5/6 and 3/4 differ only in the comparator's
     * boolean flag. DateComparator also gets this activity.
     */
    public final void sortResults(ArrayList<BaseTorrent> found, int searchType) 
    {
        // The sortOrder field, not the searchType argument, picks the comparator, so the value
        // given to refreshWithSort matters here only through that field.
        switch (sortOrder) {
            default: {
                break;
            }
            case 6: {
                // Collections.sort is stable, so torrents that compare equal keep their fetched
                // order.
                Collections.sort(found, new SizeComparator(false));
                break;
            }
            case 5: {
                Collections.sort(found, new SizeComparator(true));
                break;
            }
            case 4: {
                Collections.sort(found, new DateComparator(false, this));
                break;
            }
            case 3: {
                Collections.sort(found, new DateComparator(true, this));
                break;
            }
            case 2: {
                Collections.sort(found, new LeecherCountComparator());
                break;
            }
            // The last case needs no break, since control leaves the switch anyway.
            case 1: {
                Collections.sort(found, new SeedCountComparator());
            }
        }
        // Runs after the local sort so the base class receives the reordered list.
        super.sortResults(found, searchType);
    }

    @Override
    public final void refreshWithSort(int sort) {
        this.torrents.clear();
        this.adapter.notifyDataSetChanged();
        this.progressView.setVisibility(View.VISIBLE);
        // page is passed as it stands; nothing in this activity changes it.
        this.fetchResults(this.baseUrl, searchQuery, sort, this.page, false, 3);
    }

    @Override
    public final void refreshWithProgress() {
        this.torrents.clear();
        this.adapter.notifyDataSetChanged();
        this.progressView.setVisibility(View.VISIBLE);
        this.fetchResults(this.baseUrl, searchQuery, sortOrder, this.page, false, 2);
    }

    @Override
    public final void refreshList() {
        this.torrents.clear();
        this.adapter.notifyDataSetChanged();
        this.fetchResults(this.baseUrl, searchQuery, sortOrder, this.page, false, 0);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.adapter.loadMoreListener = null;
    }

}
