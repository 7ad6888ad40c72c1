/*
 * Turns a TorrentProject JSON answer into TorrentItem rows and holds the filter that this parser
 * and the feed handlers share. parse walks the keys 1, 2, 3 and so on. It stops at the first
 * missing key or after TorrentItem.limit entries, and keeps each row that accepted lets through.
 */
package com.lanrivio.torrentsearch2.logic;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.model.BaseTorrent;
import com.lanrivio.torrentsearch2.model.TorrentItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * TorrentProject's JSON form: {"total_found":"2","1":{"title","category","seeds","leechs",
 * "torrent_size","torrent_hash"},"2":{...}}, entries numbered from 1 in the site's order.
 */
final class JsonResultParser {

    private JsonResultParser() {
    }

    static ArrayList<BaseTorrent> parse(JSONObject json, Context context) {
        ArrayList<BaseTorrent> torrents = new ArrayList<>();
        // Example: with keys 1 to 3 and a larger limit, the loop reads three entries and stops
        // when key 4 is missing; total_found is never read.
        for (int i = 1; i <= TorrentItem.limit && json.has(String.valueOf(i)); i++) {
            JSONObject entry = json.optJSONObject(String.valueOf(i));
            TorrentItem item = new TorrentItem();
            item.name = entry.optString("title");
            item.category = entry.optString("category");
            item.seeders = entry.optInt("seeds");
            item.leechers = entry.optInt("leechs");
            item.size = entry.optLong("torrent_size");
            item.link = entry.optString("torrent_hash");
            // A missing date passes null to setDate rather than an empty string.
            item.setDate(entry.optString("date", null));
            if (accepted(item, context)) {
                torrents.add(item);
            }
        }
        return torrents;
    }

    /** The user's filters: no adult rows unless "adult_mode", no 0-seed rows with hideZeroSeeders. */
    static boolean accepted(BaseTorrent torrent, Context context) {
        // The category is lower-cased with Locale.ROOT so that the keywords match whatever the
        // device language is; a null category counts as not adult.
        String category = torrent.category == null ? "" : torrent.category.toLowerCase(Locale.ROOT);
        boolean adult = category.contains("xxx") || category.contains("porn") || category.contains("adult");
        return !(adult && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("adult_mode", false))
                && !(torrent.seeders == 0 && ApiConfig.hideZeroSeeders(context));
    }
}
