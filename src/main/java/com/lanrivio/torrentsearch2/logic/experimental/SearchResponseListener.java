/*
 * Turns the search API's JSON answer into TorrentItem objects and stores them through
 * TorrentItem.storeResults. It then hands the list back to the service for broadcasting, first
 * dropping zero-seed items when the no_seeders_checkbox preference is on.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.preference.PreferenceManager;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class SearchResponseListener implements Response.Listener<JSONObject> {

    final LogicIntentService2 service;

    SearchResponseListener(LogicIntentService2 service) {
        this.service = service;
    }

    @Override
    public final void onResponse(JSONObject jsonObject) {

        // Starting with an empty list means a missing or malformed results array still leads to an
        // empty, non-null broadcast.
        ArrayList<TorrentItem> resultsList = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            int jsonArrayLength = jsonArray.length();

            resultsList = new ArrayList<>(jsonArrayLength);

            for (int i = 0; i < jsonArrayLength; i++) {
                JSONObject objectInArray = jsonArray.getJSONObject(i);

                // Fields read with getString or getInt are required: a missing one throws and ends
                // the loop, and items added before it are kept. torrent_link and magnet_page_param
                // use optString, which does not throw when they are absent.
                resultsList.add(new TorrentItem(
                                objectInArray.getString("title"),
                                objectInArray.getString("size"),
                                objectInArray.getString("genre"),
                                objectInArray.getString("leechs"),
                                objectInArray.getString("date"),
                                objectInArray.getString("magnet"),
                                objectInArray.optString("torrent_link"),
                                objectInArray.getString("seeds"),
                                objectInArray.getInt("provider_id"),
                                service.concurrentActivated,
                                objectInArray.optString("magnet_page_param")
                        )
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Results are stored before filtering, so the stored list keeps zero-seed entries.
        TorrentItem.storeResults(resultsList);

        if (PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext())
                .getBoolean("no_seeders_checkbox", false)) {
            ArrayList<TorrentItem> filteredResultsList = new ArrayList<>();
            for (TorrentItem torrentItem : resultsList) {
                try {
                    // Seeds are parsed after trimming: " 12 " is kept and "0" is dropped. Text
                    // that fails to parse, such as "n/a", is kept by the catch.
                    if (Integer.parseInt(torrentItem.seeds.trim()) > 0)
                        filteredResultsList.add(torrentItem);
                } catch (Exception e) { e.printStackTrace(); filteredResultsList.add(torrentItem); }
            }
            service.broadcastResults(filteredResultsList);
        }
        else service.broadcastResults(resultsList);
    }
}
