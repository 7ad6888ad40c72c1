package com.lanrivio.torrentsearch2.comparators;

import com.lanrivio.torrentsearch2.model.BaseTorrent;

import java.util.Comparator;

/**
 * By size: both callers use it at the positions of the "size ascending" (true) and "size
 * descending" (false) sorts.
 */
public class DateComparator implements Comparator<BaseTorrent> {

    private final boolean ascending;

    public DateComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(BaseTorrent a, BaseTorrent b) {
        return ascending ? Long.compare(a.getSize(), b.getSize()) : Long.compare(b.getSize(), a.getSize());
    }
}
