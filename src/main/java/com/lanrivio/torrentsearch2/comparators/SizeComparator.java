/*
 * Orders torrents by getSize, with the flag choosing the direction.
 */
package com.lanrivio.torrentsearch2.comparators;

import com.lanrivio.torrentsearch2.model.BaseTorrent;

import java.util.Comparator;

/** By size: smallest first for the "size ascending" sort (true), largest first for "size descending" (false). */
public class SizeComparator implements Comparator<BaseTorrent> {

    private final boolean ascending;

    public SizeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(BaseTorrent a, BaseTorrent b) {
        // Example: sizes 5 and 9 give -1 when ascending and 1 when not, so 5 sorts first only when
        // ascending.
        return ascending ? Long.compare(a.getSize(), b.getSize()) : Long.compare(b.getSize(), a.getSize());
    }
}
