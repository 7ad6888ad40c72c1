/*
 * A serializable holder for one search result, with counts, size and date kept as display strings,
 * so it can travel in fragment arguments and broadcasts.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import java.io.Serializable;

/**
 * One result of the JSON search API. magnet may be empty: it is then looked up at the provider's
 * magnetApiUrl with searchParam. The service builds its subclass TorrentItem.
 */
public class ExperimentalTorrent implements Serializable {
    public String title, size, genre, leechs, seeds, date;
    public String magnet;
    public String pageUrl;
    public String searchParam;
    public int providerId;
    public boolean concurrent;
}
