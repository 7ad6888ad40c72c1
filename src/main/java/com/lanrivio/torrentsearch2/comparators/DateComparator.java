/*
 * Orders torrents by BaseTorrent.getTime, with the flag choosing the direction.
 */
package com.lanrivio.torrentsearch2.comparators;

import android.content.Context;

import com.lanrivio.torrentsearch2.model.BaseTorrent;

import java.util.Comparator;

/** By date: newest first for the "latest" sort (true), oldest first for "oldest" (false). */
public class DateComparator implements Comparator<BaseTorrent> {

    private final boolean newestFirst;

    public DateComparator(boolean newestFirst, Context context) {
        this.newestFirst = newestFirst;
    }

    @Override
    public int compare(BaseTorrent a, BaseTorrent b) {
        // Long.compare avoids the overflow that subtracting two long times could cause; swapping
        // the arguments reverses the order.
        return newestFirst ? Long.compare(b.getTime(), a.getTime()) : Long.compare(a.getTime(), b.getTime());
    }
}
