/*
 * Builds an ExperimentalTorrent from the search response fields and keeps the latest answer in a
 * static list shared by this package.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import java.util.ArrayList;

/**
 * The JSON search API's result as SearchResponseListener builds it. It is an ExperimentalTorrent,
 * so the lists LogicIntentService2 broadcasts are read as ExperimentalTorrent lists.
 */
public class TorrentItem extends ExperimentalTorrent {

    /** The last answer, before the seeders filter. */
    static ArrayList<TorrentItem> lastResults = new ArrayList<>();

    /**
     * Some parameter names differ from the fields: torrentLink becomes pageUrl and magnetPageParam
     * becomes searchParam.
     */
    public TorrentItem(String title, String size, String genre, String leechs, String date, String magnet,
                       String torrentLink, String seeds, int providerId, boolean concurrent, String magnetPageParam) {
        this.title = title;
        this.size = size;
        this.genre = genre;
        this.leechs = leechs;
        this.date = date;
        this.magnet = magnet;
        this.pageUrl = torrentLink;
        this.seeds = seeds;
        this.providerId = providerId;
        this.concurrent = concurrent;
        this.searchParam = magnetPageParam;
    }

    static void storeResults(ArrayList<TorrentItem> results) {
        // Stores the list reference itself, so later changes the caller makes to that list show in
        // lastResults.
        lastResults = results;
    }
}
