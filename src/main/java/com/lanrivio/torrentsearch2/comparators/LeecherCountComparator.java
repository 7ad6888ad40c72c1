/*
 * Orders torrents by their leechers count, highest first, by comparing b to a; equal counts
 * compare as 0, so a stable sort keeps their earlier order.
 */
package com.lanrivio.torrentsearch2.comparators;

import com.lanrivio.torrentsearch2.model.BaseTorrent;

import java.util.Comparator;

/** Most leechers first (the "Leechers" sort of the concurrent and ExtraTorrent lists). */
public class LeecherCountComparator implements Comparator<BaseTorrent> {
    @Override
    public int compare(BaseTorrent a, BaseTorrent b) {
        return Integer.compare(b.leechers, a.leechers);
    }
}
