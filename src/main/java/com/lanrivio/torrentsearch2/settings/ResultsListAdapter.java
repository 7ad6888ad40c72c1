/*
 * Only a holder for the row-tap listener interface; the private constructor keeps it from being
 * instantiated.
 */
package com.lanrivio.torrentsearch2.settings;

/** Holds the listener type of the result lists' rows. */
public final class ResultsListAdapter {

    private ResultsListAdapter() {
    }

    /** Told the position of a tapped result row. */
    public interface SortCategoryListener {
        void onTorrentClick(int position);
    }
}
