/*
 * Turns the search API's JSON object into SearchResult objects, one per entry of its results
 * array, in array order.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.models.SearchResult;

/**
 * The JSON search API's answer: {"results":[{title,size,genre,seeds,leechs,date,magnet,provider_id,
 * magnet_page_param}]}. The hash comes from the magnet, or is the look-up parameter when there is none.
 */
public final class JsonResultParser {

    private JsonResultParser() {
    }

    public static ArrayList<SearchResult> parse(JSONObject json, Context context) throws JSONException {
        JSONArray rows = json.getJSONArray("results");
        ArrayList<SearchResult> results = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            SearchResult result = new SearchResult();
            // title is required: a row without it throws JSONException, and the whole parse fails.
            // The other fields default to "" or 0 when absent.
            result.title = row.getString("title");
            result.size = row.optString("size");
            result.genre = row.optString("genre");
            result.date = row.optString("date");
            result.seeds = row.optInt("seeds");
            result.leechs = row.optInt("leechs");
            result.magnetLink = row.optString("magnet");
            result.providerKey = row.optInt("provider_id");
            // Example: for magnet:?xt=urn:btih:ABC&dn=x, the index points at "btih:"; skipping its
            // 5 characters gives "ABC&dn=x", and splitting on & keeps "ABC". A missing magnet is
            // "", so the index is -1 and magnet_page_param is used.
            int hash = result.magnetLink.indexOf("btih:");
            result.hash = hash < 0 ? row.optString("magnet_page_param") : result.magnetLink.substring(hash + 5).split("&")[0];
            results.add(result);
        }
        return results;
    }
}
