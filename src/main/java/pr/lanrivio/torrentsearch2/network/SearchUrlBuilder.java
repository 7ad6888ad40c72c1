/*
 * Turns search settings into a GET address for the JSON search API. It starts from the config's
 * base URL, adds each setting as an encoded query parameter and wraps the result as a
 * java.net.URL. The API key is read from ApiConfig on every call, so a refreshed config takes
 * effect on the next search.
 */
package pr.lanrivio.torrentsearch2.network;

import android.content.Context;
import android.net.Uri;

import com.lanrivio.torrentsearch2.ApiConfig;

import java.net.MalformedURLException;
import java.net.URL;

/** Addresses of the JSON search API (the config's search_url and api_key). */
public final class SearchUrlBuilder {

    private SearchUrlBuilder() {
    }

    /** A concurrent search asks every provider (provider_id -1), otherwise the ids given ("1,3"). */
    public static URL build(String query, String sort, String category, int page, boolean adult, int[] providerIds,
                            boolean concurrent, Context context) {
        // Joins the ids with commas, adding the separator only before the second and later ones:
        // {1, 3} gives "1,3", and an empty array gives "".
        StringBuilder ids = new StringBuilder();
        for (int id : providerIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        String url = Uri.parse(ApiConfig.getBaseUrl(context)).buildUpon()
                .appendQueryParameter("query", query)
                .appendQueryParameter("sort", sort)
                .appendQueryParameter("category", category)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("provider_id", concurrent ? "-1" : ids.toString())
                .appendQueryParameter("adult", adult ? "1" : "0")
                .appendQueryParameter("key", ApiConfig.getApiKey(context))
                .build().toString();
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
