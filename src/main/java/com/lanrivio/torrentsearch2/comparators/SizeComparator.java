package com.lanrivio.torrentsearch2.comparators;

import com.lanrivio.torrentsearch2.model.BaseTorrent;

import java.util.Comparator;

/**
 * Most leechers first: both callers (LogicIntentService, ExtraTorrentActivity) use it at the
 * position of the "Leechers" sort.
 */
public class SizeComparator implements Comparator<BaseTorrent> {
    @Override
    public int compare(BaseTorrent a, BaseTorrent b) {
        return Integer.compare(b.leechers, a.leechers);
    }
}
