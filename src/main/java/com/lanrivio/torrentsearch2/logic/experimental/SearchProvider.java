/*
 * Reads the search providers from the providers array of ApiConfig.getConfig and offers lookups by
 * numeric id or by name. Every lookup rebuilds the whole list from the stored config. The results
 * therefore always match the latest config, but each call parses it again. The objects returned
 * are new each time, and changes to them are not stored.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.content.Context;

import com.lanrivio.torrentsearch2.ApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A search provider of the JSON search API, as the backend's config answer lists it (stored by
 * ProviderSetupTask). categoryIds and sortIds are the category and sort positions it offers.
 */
public class SearchProvider {
    public int id;
    public String name;
    /** The legacy provider name (string torrent_provider_*) this provider stands for. */
    public String alternateId;
    /** Served by the JSON search API. */
    public boolean experimental;
    public int[] categoryIds = new int[0];
    public int[] sortIds = new int[0];
    public String magnetApiUrl;
    public boolean paginationReliable;

    public static ArrayList<SearchProvider> getProviders(Context context) {
        ArrayList<SearchProvider> providers = new ArrayList<>();
        JSONArray list = ApiConfig.getConfig(context).optJSONArray("providers");
        // A missing providers array yields an empty list rather than an error.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            SearchProvider provider = new SearchProvider();
            // The opt getters fill defaults for missing keys (0, false or an empty string), so
            // alternateId and name are never null here.
            provider.id = json.optInt("id");
            provider.name = json.optString("name");
            provider.alternateId = json.optString("alternateId");
            provider.experimental = json.optBoolean("experimental");
            provider.categoryIds = ApiConfig.ints(json.optJSONArray("categoryIds"));
            provider.sortIds = ApiConfig.ints(json.optJSONArray("sortIds"));
            provider.magnetApiUrl = json.optString("magnetApiUrl");
            provider.paginationReliable = json.optBoolean("paginationReliable");
            providers.add(provider);
        }
        return providers;
    }

    /** The provider with this id, null if none. */
    public static SearchProvider forId(int id, Context context) {
        for (SearchProvider provider : getProviders(context)) {
            // If the config repeats an id, the first provider with it in config order wins.
            if (provider.id == id) {
                return provider;
            }
        }
        return null;
    }

    /** The provider with this legacy name (alternateId) or name, null if none. */
    public static SearchProvider fromId(String name, Context context) {
        for (SearchProvider provider : getProviders(context)) {
            // An empty name matches any provider whose alternateId or name is empty; the first
            // match in config order wins.
            if (provider.alternateId.equals(name) || provider.name.equals(name)) {
                return provider;
            }
        }
        return null;
    }
}
